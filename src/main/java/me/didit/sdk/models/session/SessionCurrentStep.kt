package me.didit.sdk.models.session

import com.google.gson.annotations.SerializedName

/**
 * The step the session is paused at.
 *
 * Every constant carries an explicit `@SerializedName` so Gson maps the
 * backend value independently of the constant's compiled name.
 */
enum class SessionCurrentStep(val value: String) {
    @SerializedName("OCR") OCR("OCR"),
    @SerializedName("OCR_BACK") OCR_BACK("OCR_BACK"),
    @SerializedName("NFC") NFC("NFC"),
    @SerializedName("FACE") FACE("FACE"),
    @SerializedName("LIVENESS") LIVENESS("LIVENESS"),
    @SerializedName("AGE_ESTIMATION") AGE_ESTIMATION("AGE_ESTIMATION"),
    @SerializedName("FACE_MATCH") FACE_MATCH("FACE_MATCH"),
    @SerializedName("PHONE_VERIFICATION") PHONE_VERIFICATION("PHONE_VERIFICATION"),
    @SerializedName("PHONE") PHONE("PHONE"),
    @SerializedName("EMAIL_VERIFICATION") EMAIL_VERIFICATION("EMAIL_VERIFICATION"),
    @SerializedName("EMAIL") EMAIL("EMAIL"),
    @SerializedName("PROOF_OF_ADDRESS") PROOF_OF_ADDRESS("PROOF_OF_ADDRESS"),
    @SerializedName("DOCUMENT_AI") DOCUMENT_AI("DOCUMENT_AI"),
    @SerializedName("QUESTIONNAIRE") QUESTIONNAIRE("QUESTIONNAIRE"),
    @SerializedName("FINISHED") FINISHED("FINISHED"),
    /**
     * UNKNOWN is the fallback from() returns for any value that matches no constant.
     */
    @SerializedName("UNKNOWN") UNKNOWN("UNKNOWN"),

    // KYB steps (business verification)
    @SerializedName("KYB_REGISTRY") KYB_REGISTRY("KYB_REGISTRY"),
    /**
     * KYB_COMPANY_AML is both a KYB step and backend-only, so it answers true to isKybStep and
     * isBackendOnly.
     */
    @SerializedName("KYB_COMPANY_AML") KYB_COMPANY_AML("KYB_COMPANY_AML"),
    @SerializedName("KYB_DOCUMENTS") KYB_DOCUMENTS("KYB_DOCUMENTS"),
    @SerializedName("KYB_KEY_PEOPLE") KYB_KEY_PEOPLE("KYB_KEY_PEOPLE"),

    // Backend-only steps
    @SerializedName("AML") AML("AML"),
    @SerializedName("DATABASE_VALIDATION") DATABASE_VALIDATION("DATABASE_VALIDATION"),
    @SerializedName("IP_ANALYSIS") IP_ANALYSIS("IP_ANALYSIS");

    /**
     * Steps that run on the backend only and have no user step on the device.
     */
    val isBackendOnly: Boolean
        get() = this == AML || this == DATABASE_VALIDATION || this == IP_ANALYSIS || this == KYB_COMPANY_AML

    /**
     * KYB (business verification) steps.
     */
    val isKybStep: Boolean
        get() = this == KYB_REGISTRY || this == KYB_COMPANY_AML || this == KYB_DOCUMENTS || this == KYB_KEY_PEOPLE

    /**
     * Steps of the face family: FACE, LIVENESS, AGE_ESTIMATION and FACE_MATCH.
     */
    val isFaceStep: Boolean
        get() = this == FACE || this == LIVENESS || this == AGE_ESTIMATION || this == FACE_MATCH

    /**
     * Subsequent steps in the face flow (face match, age estimation).
     */
    val isFaceFamilyProcessing: Boolean
        get() = this == FACE_MATCH || this == AGE_ESTIMATION

    companion object {
        /**
         * Matches ignoring case, so "ocr_back" gives OCR_BACK. Unmatched input gives UNKNOWN
         * instead of throwing. Gson does not call this; it maps through the annotations.
         */
        fun from(value: String): SessionCurrentStep =
            entries.firstOrNull { it.value.equals(value, ignoreCase = true) } ?: UNKNOWN
    }
}
