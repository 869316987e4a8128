package me.didit.sdk.ui.flow

/**
 * Feature types available in the verification flow.
 *
 * Each feature maps to a step in the verification journey.
 */
enum class FeatureType(val value: String) {
    /**
     * The value is the wire string, not the enum name. ID_VERIFICATION is sent as "OCR", so
     * parsing must go through fromValue.
     */
    ID_VERIFICATION("OCR"),
    NFC("NFC"),
    LIVENESS("LIVENESS"),
    PHONE_VERIFICATION("PHONE_VERIFICATION"),
    EMAIL_VERIFICATION("EMAIL_VERIFICATION"),
    PROOF_OF_ADDRESS("PROOF_OF_ADDRESS"),
    DOCUMENT_AI("DOCUMENT_AI"),
    QUESTIONNAIRE("QUESTIONNAIRE"),
    FACE_MATCH("FACE_MATCH"),
    AGE_ESTIMATION("AGE_ESTIMATION"),

    // Background (not shown in UI)
    DATABASE_VALIDATION("DATABASE_VALIDATION"),
    AML("AML"),
    IP_ANALYSIS("IP_ANALYSIS"),

    // B2B / KYB
    BUSINESS_VERIFICATION("BUSINESS_VERIFICATION"),
    KYB_REGISTRY("KYB_REGISTRY"),
    KYB_COMPANY_AML("KYB_COMPANY_AML"),
    KYB_DOCUMENTS("KYB_DOCUMENTS"),
    KYB_KEY_PEOPLE("KYB_KEY_PEOPLE"),

    // Aliases mapped to their display features
    FACE("FACE"),
    PHONE("PHONE"),
    EMAIL("EMAIL");

    /**
     * The feature that should be displayed in the UI.
     * Aliases are mapped to their primary features.
     */
    val displayFeature: FeatureType
        get() = when (this) {
            FACE -> LIVENESS
            PHONE -> PHONE_VERIFICATION
            EMAIL -> EMAIL_VERIFICATION
            // KYB_COMPANY_AML folds into KYB_REGISTRY, so both show up in the UI as one "Company
            // Data" step.
            KYB_COMPANY_AML -> KYB_REGISTRY
            else -> this
        }

    /** Icon name for this feature. */
    val iconName: String
        get() = when (this) {
            ID_VERIFICATION -> "badge"
            NFC -> "contactless"
            LIVENESS, FACE -> "face"
            AGE_ESTIMATION -> "calendar_today"
            FACE_MATCH -> "how_to_reg"
            PHONE_VERIFICATION, PHONE -> "phone"
            EMAIL_VERIFICATION, EMAIL -> "email"
            PROOF_OF_ADDRESS -> "home"
            DOCUMENT_AI -> "description"
            QUESTIONNAIRE -> "assignment"
            BUSINESS_VERIFICATION -> "business"
            KYB_REGISTRY, KYB_COMPANY_AML -> "business"
            KYB_DOCUMENTS -> "description"
            KYB_KEY_PEOPLE -> "people"
            DATABASE_VALIDATION, AML, IP_ANALYSIS -> "dns"
        }

    /** Default display label. */
    val label: String
        get() = when (this) {
            ID_VERIFICATION -> "ID Verification"
            NFC -> "NFC Verification"
            LIVENESS, FACE -> "Face Verification"
            AGE_ESTIMATION -> "Age Estimation"
            FACE_MATCH -> "Face Match"
            PHONE_VERIFICATION, PHONE -> "Phone Verification"
            EMAIL_VERIFICATION, EMAIL -> "Email Verification"
            PROOF_OF_ADDRESS -> "Proof of Address"
            DOCUMENT_AI -> "Documents"
            QUESTIONNAIRE -> "Questionnaire"
            BUSINESS_VERIFICATION -> "Business Verification"
            KYB_REGISTRY, KYB_COMPANY_AML -> "Company Data"
            KYB_DOCUMENTS -> "Company Documents"
            KYB_KEY_PEOPLE -> "Associated Parties"
            // Background features have no display label of their own, so they fall back to their
            // raw wire value.
            DATABASE_VALIDATION -> value
            AML -> value
            IP_ANALYSIS -> value
        }

    /** Whether this feature is a face-related step. */
    val isFaceRelated: Boolean
        get() = when (this) {
            LIVENESS, FACE, FACE_MATCH, AGE_ESTIMATION -> true
            else -> false
        }

    /** Whether this feature is a B2B / KYB-related step. */
    val isKybRelated: Boolean
        get() = when (this) {
            BUSINESS_VERIFICATION, KYB_REGISTRY, KYB_COMPANY_AML, KYB_DOCUMENTS, KYB_KEY_PEOPLE -> true
            else -> false
        }

    /** Whether this feature is shown in the UI. */
    val isUIVisible: Boolean
        get() = when (this) {
            // There is no else branch here, as in iconName and label, so a new entry will not
            // compile until it is classified.
            ID_VERIFICATION, NFC, LIVENESS, AGE_ESTIMATION, FACE_MATCH, PHONE_VERIFICATION,
            EMAIL_VERIFICATION, PROOF_OF_ADDRESS, DOCUMENT_AI, QUESTIONNAIRE,
            BUSINESS_VERIFICATION, KYB_REGISTRY, KYB_DOCUMENTS, KYB_KEY_PEOPLE -> true
            DATABASE_VALIDATION, AML, IP_ANALYSIS, FACE, PHONE, EMAIL, KYB_COMPANY_AML -> false
        }

    companion object {
        /** Parse from string value (e.g. "OCR" → ID_VERIFICATION). */
        fun fromValue(value: String): FeatureType? {
            // Matching is exact and case-sensitive. Unknown strings return null.
            return entries.find { it.value == value }
        }

        /**
         * Parse an array of feature strings to FeatureType list.
         * Aliases are merged into their display features; only UI-visible features are kept, without duplicates.
         * FACE_MATCH is skipped when LIVENESS or AGE_ESTIMATION is present.
         */
        fun parseFeatures(featureStrings: List<String>): List<FeatureType> {
            val seen = mutableSetOf<String>()
            val result = mutableListOf<FeatureType>()
            // This checks raw strings, so the FACE alias on its own does not suppress FACE_MATCH.
            val hasLiveness = featureStrings.any { it == LIVENESS.value || it == AGE_ESTIMATION.value }

            for (raw in featureStrings) {
                // Unknown feature strings are dropped silently.
                val feature = fromValue(raw) ?: continue
                val display = feature.displayFeature
                if (!display.isUIVisible) continue
                if (display == FACE_MATCH && hasLiveness) continue
                // Duplicates are removed by display feature, and the first one seen keeps its
                // place. For example, ["FACE","OCR","LIVENESS","FACE_MATCH"] gives [LIVENESS,
                // ID_VERIFICATION].
                if (display.value in seen) continue
                seen.add(display.value)
                result.add(display)
            }
            return result
        }
    }
}
