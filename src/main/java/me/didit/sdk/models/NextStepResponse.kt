/*
 * Holds one parsed server reply that names the next session step and carries optional
 * step-specific settings, then folds those settings into an existing SessionStepData. Gson fills
 * the fields by their SerializedName keys, and the nullable fields stand for keys that may be
 * absent. applyTo turns nextStep into a SessionCurrentStep, applies only the settings group
 * belonging to that step, then applies the fields shared by every step. It finishes by recording
 * the current step and the status. A null field always means "keep what the data already has",
 * never "clear it".
 */
package me.didit.sdk.models

import com.google.gson.annotations.SerializedName
import me.didit.sdk.models.kyb.KeyPeoplePending
import me.didit.sdk.models.kyb.KeyPeoplePendingRaw
import me.didit.sdk.models.kyb.KybCompanySummaryRaw
import me.didit.sdk.models.kyb.KybDocSubtypeConfigRaw
import me.didit.sdk.models.kyb.KybDocumentRequirements
import me.didit.sdk.models.kyb.KybPrefilledParty
import me.didit.sdk.models.kyb.KybPrefilledPartyRaw
import me.didit.sdk.models.kyb.KybRoleSettingRaw
import me.didit.sdk.models.session.CountryDocumentsRaw
import me.didit.sdk.models.session.CountryPoaDocumentsRaw
import me.didit.sdk.models.session.DocumentAiDocument
import me.didit.sdk.models.session.DocumentAiDocumentRaw
import me.didit.sdk.models.session.DocumentAiRejection
import me.didit.sdk.models.session.DocumentsAllowed
import me.didit.sdk.models.session.ImageCaptureMethod
import me.didit.sdk.models.session.LivenessMethod
import me.didit.sdk.models.session.PhoneAllowedChannels
import me.didit.sdk.models.session.PhoneCountryChannelsRaw
import me.didit.sdk.models.session.PoaDocumentsAllowed
import me.didit.sdk.models.session.Questionnaire
import me.didit.sdk.models.session.QuestionnaireRaw
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.models.session.SessionStepData

/**
 * Response describing the next step of a session.
 */
data class NextStepResponse(
    val valid: Boolean,
    @SerializedName("next_step") val nextStep: String,
    val status: String? = null,
    @SerializedName("must_redirect") val mustRedirect: Boolean? = null,

    // Common
    @SerializedName("environment") val environment: String? = null,
    @SerializedName("sandbox_scenario") val sandboxScenario: String? = null,

    // Document step
    @SerializedName("documents_allowed") val documentsAllowed: Map<String, CountryDocumentsRaw>? = null,
    @SerializedName("image_capture_methods_allowed") val imageCaptureMethodsAllowed: List<String>? = null,
    @SerializedName("is_image_capture_review_screen_enabled") val isImageCaptureReviewScreenEnabled: Boolean? = null,
    @SerializedName("is_document_selfie_portrait_match_enabled") val isDocumentSelfiePortraitMatchEnabled: Boolean? = null,
    @SerializedName("document_audio_recording_enabled") val documentAudioRecordingEnabled: Boolean? = null,

    // Face step
    @SerializedName("face_liveness_method") val faceLivenessMethod: String? = null,
    @SerializedName("face_privacy_mode_enabled") val facePrivacyModeEnabled: Boolean? = null,
    @SerializedName("face_audio_recording_enabled") val faceAudioRecordingEnabled: Boolean? = null,

    // NFC
    @SerializedName("mrz_key") val mrzKey: String? = null,
    @SerializedName("allow_nfc_skip") val allowNfcSkip: Boolean? = null,

    // Document type
    @SerializedName("document_type") val documentType: String? = null,

    // Proof of address
    @SerializedName("poa_documents_allowed") val poaDocumentsAllowed: Map<String, CountryPoaDocumentsRaw>? = null,
    @SerializedName("poa_languages_allowed") val poaLanguagesAllowed: Map<String, Int>? = null,

    // Document AI
    @SerializedName("document_ai_documents") val documentAiDocuments: List<DocumentAiDocumentRaw>? = null,
    @SerializedName("document_ai_status") val documentAiStatus: String? = null,
    @SerializedName("uploaded_document_keys") val uploadedDocumentKeys: List<String>? = null,
    @SerializedName("required_document_keys") val requiredDocumentKeys: List<String>? = null,
    @SerializedName("rejection") val rejection: DocumentAiRejection? = null,

    // Phone
    @SerializedName("phone_number") val phoneNumber: String? = null,
    @SerializedName("phone_max_retries") val phoneMaxRetries: Int? = null,
    @SerializedName("phone_max_check_attempts") val phoneMaxCheckAttempts: Int? = null,
    @SerializedName("phone_allowed_channels") val phoneAllowedChannels: Map<String, PhoneCountryChannelsRaw>? = null,

    // Email
    @SerializedName("email_address") val emailAddress: String? = null,
    @SerializedName("only_corporate_emails_allowed") val onlyCorporateEmailsAllowed: Boolean? = null,
    @SerializedName("email_alphanumeric_code") val emailAlphanumericCode: Boolean? = null,

    // Questionnaire
    @SerializedName("questionnaire") val questionnaire: QuestionnaireRaw? = null,

    // Country
    @SerializedName("country_expected") val countryExpected: String? = null,
    @SerializedName("country") val country: String? = null,

    // KYB
    @SerializedName("kyb_company") val kybCompany: KybCompanySummaryRaw? = null,
    @SerializedName("kyb_registry_sub_step") val kybRegistrySubStep: String? = null,
    @SerializedName("kyb_accepted_countries") val kybAcceptedCountries: List<String>? = null,
    @SerializedName("kyb_required_document_groups") val kybRequiredDocumentGroups: List<String>? = null,
    @SerializedName("kyb_document_subtype_config") val kybDocumentSubtypeConfig: Map<String, KybDocSubtypeConfigRaw>? = null,
    @SerializedName("kyb_document_requirements") val kybDocumentRequirements: KybDocumentRequirements? = null,
    @SerializedName("kyb_ubo_ownership_threshold") val kybUboOwnershipThreshold: Double? = null,
    @SerializedName("kyb_shareholder_ownership_threshold") val kybShareholderOwnershipThreshold: Double? = null,
    @SerializedName("kyb_key_people_prefill_from_registry") val kybKeyPeoplePrefillFromRegistry: Boolean? = null,
    @SerializedName("kyb_key_people_person_fields") val kybKeyPeoplePersonFields: List<Any>? = null,
    @SerializedName("kyb_key_people_company_fields") val kybKeyPeopleCompanyFields: List<Any>? = null,
    @SerializedName("kyb_key_people_ownership_required") val kybKeyPeopleOwnershipRequired: Boolean? = null,
    @SerializedName("kyb_role_settings") val kybRoleSettings: List<KybRoleSettingRaw>? = null,
    @SerializedName("prefilled_parties") val prefilledParties: List<KybPrefilledPartyRaw>? = null,

    // Key people pending
    @SerializedName("key_people_pending") val keyPeoplePending: List<KeyPeoplePendingRaw>? = null,
) {
    /** Computed from the API string. */
    val nextStepEnum: SessionCurrentStep get() = SessionCurrentStep.from(nextStep)

    /** True when the next step is the back side scan. */
    val needsBackScan: Boolean get() = nextStepEnum == SessionCurrentStep.OCR_BACK

    /**
     * Apply this response onto existing session step data, returning an updated copy.
     */
    fun applyTo(data: SessionStepData): SessionStepData {
        // result starts as the caller's data and is reassigned after each withUpdated call, so
        // every later call builds on the earlier ones. A reply where everything except nextStep is
        // null changes only the current step.
        var result = data

        // nextStepEnum is a getter that calls SessionCurrentStep.from on every access. It is
        // evaluated here to pick exactly one branch, and again later for withUpdatedCurrentStep.
        when (nextStepEnum) {
            // Front and back document scans share one settings group. A field that belongs to
            // another step's group is ignored here; for example, documents_allowed sent with a
            // FACE step is never applied.
            SessionCurrentStep.OCR, SessionCurrentStep.OCR_BACK -> {
                // The raw country-keyed map is converted through DocumentsAllowed.from before it
                // is stored.
                documentsAllowed?.let { raw ->
                    result = result.withUpdatedDocumentsAllowed(DocumentsAllowed.from(raw))
                }
                // The list of method strings is converted as a whole by
                // ImageCaptureMethod.fromList.
                imageCaptureMethodsAllowed?.let { methods ->
                    result = result.withUpdatedImageCaptureMethods(ImageCaptureMethod.fromList(methods))
                }
                isImageCaptureReviewScreenEnabled?.let {
                    result = result.withUpdatedImageCaptureReviewScreenEnabled(it)
                }
                isDocumentSelfiePortraitMatchEnabled?.let {
                    result = result.withUpdatedDocumentSelfiePortraitMatchEnabled(it)
                }
                documentAudioRecordingEnabled?.let {
                    result = result.withUpdatedDocumentAudioRecordingEnabled(it)
                }
                // countryExpected is applied only in this branch and the proof-of-address branch;
                // on any other step it is ignored.
                countryExpected?.let {
                    result = result.withUpdatedCountryExpected(it)
                }
            }

            // Face, liveness, face match and age estimation all read the same three face settings.
            SessionCurrentStep.FACE, SessionCurrentStep.LIVENESS, SessionCurrentStep.FACE_MATCH, SessionCurrentStep.AGE_ESTIMATION -> {
                faceLivenessMethod?.let {
                    // LivenessMethod.from can yield null. An unrecognised method string therefore
                    // leaves the previously stored liveness method in place instead of clearing
                    // it.
                    LivenessMethod.from(it)?.let { lm ->
                        result = result.withUpdatedFaceLivenessMethod(lm)
                    }
                }
                facePrivacyModeEnabled?.let {
                    result = result.withUpdatedFacePrivacyMode(it)
                }
                faceAudioRecordingEnabled?.let {
                    result = result.withUpdatedFaceAudioRecordingEnabled(it)
                }
            }

            // The proof-of-address branch applies document rules, language flags and the expected
            // country, each on its own.
            SessionCurrentStep.PROOF_OF_ADDRESS -> {
                // If PoaDocumentsAllowed.from yields null, the existing proof-of-address document
                // rules are kept.
                poaDocumentsAllowed?.let { raw ->
                    PoaDocumentsAllowed.from(raw)?.let { poa ->
                        result = result.withUpdatedPoaDocumentsAllowed(poa)
                    }
                }
                // The integer flags become booleans, and only exactly 1 counts as true. For
                // example, {"en":1,"fr":0,"de":2} is stored as en=true, fr=false, de=false.
                poaLanguagesAllowed?.let { raw ->
                    val converted = raw.mapValues { it.value == 1 }
                    result = result.withUpdatedPoaLanguagesAllowed(converted)
                }
                countryExpected?.let {
                    result = result.withUpdatedCountryExpected(it)
                }
            }

            // Phone and phone verification share a single combined phone config update.
            SessionCurrentStep.PHONE, SessionCurrentStep.PHONE_VERIFICATION -> {
                // channels is null when phone_allowed_channels is absent, so the fallback below
                // keeps the stored channels.
                val channels = phoneAllowedChannels?.let { PhoneAllowedChannels.from(it) }
                // The combined update is skipped only when all four phone values are absent.
                if (channels != null || phoneNumber != null || phoneMaxRetries != null || phoneMaxCheckAttempts != null) {
                    // withUpdatedPhoneConfig replaces all four values at once, so each missing one
                    // falls back to the value already in result. For example, a reply carrying
                    // only phone_max_retries=3 keeps the stored number, check attempts and
                    // channels, and sets retries to 3.
                    result = result.withUpdatedPhoneConfig(
                        phoneNumber = phoneNumber ?: result.phoneNumber,
                        maxRetries = phoneMaxRetries ?: result.phoneMaxRetries,
                        maxCheckAttempts = phoneMaxCheckAttempts ?: result.phoneMaxCheckAttempts,
                        allowedChannels = channels ?: result.phoneAllowedChannels,
                    )
                }
            }

            // Unlike the phone branch, the email settings are applied one by one, each only when
            // present.
            SessionCurrentStep.EMAIL, SessionCurrentStep.EMAIL_VERIFICATION -> {
                emailAddress?.let {
                    result = result.withUpdatedEmail(it)
                }
                onlyCorporateEmailsAllowed?.let {
                    result = result.withUpdatedOnlyCorporateEmailsAllowed(it)
                }
                emailAlphanumericCode?.let {
                    result = result.withUpdatedEmailAlphanumericCode(it)
                }
            }

            SessionCurrentStep.DOCUMENT_AI -> {
                // An empty list is stored as empty rather than ignored, because only null skips
                // the update.
                documentAiDocuments?.let { raw ->
                    val docs = DocumentAiDocument.from(raw)
                    result = result.withUpdatedDocumentAiDocuments(docs)
                }
            }

            SessionCurrentStep.QUESTIONNAIRE -> {
                // The raw questionnaire is converted by Questionnaire.from before it is stored.
                questionnaire?.let { raw ->
                    result = result.withUpdatedQuestionnaire(Questionnaire.from(raw))
                }
            }

            // All four KYB steps share this block, so company and key-people settings can arrive
            // with any of them.
            SessionCurrentStep.KYB_REGISTRY, SessionCurrentStep.KYB_DOCUMENTS,
            SessionCurrentStep.KYB_KEY_PEOPLE, SessionCurrentStep.KYB_COMPANY_AML -> {
                // The company summary, sub-step, countries, document groups, subtype config,
                // requirements and role settings are stored in their raw form without conversion.
                kybCompany?.let {
                    result = result.withUpdatedKybCompany(it)
                }
                kybRegistrySubStep?.let {
                    result = result.withUpdatedKybRegistrySubStep(it)
                }
                kybAcceptedCountries?.let {
                    result = result.withUpdatedKybAcceptedCountries(it)
                }
                kybRequiredDocumentGroups?.let {
                    result = result.withUpdatedKybRequiredDocumentGroups(it)
                }
                kybDocumentSubtypeConfig?.let {
                    result = result.withUpdatedKybDocumentSubtypeConfig(it)
                }
                kybDocumentRequirements?.let {
                    result = result.withUpdatedKybDocumentRequirements(it)
                }
                kybRoleSettings?.let {
                    result = result.withUpdatedKybRoleSettings(it)
                }
                // Each prefilled party is converted by KybPrefilledParty.from. An empty list
                // replaces the stored parties with an empty one.
                prefilledParties?.let { list ->
                    result = result.withUpdatedKybPrefilledParties(list.map { raw -> KybPrefilledParty.from(raw) })
                }
                // The guard mirrors the phone branch: the combined key-people update runs if at
                // least one of these six settings is present.
                if (kybUboOwnershipThreshold != null || kybShareholderOwnershipThreshold != null ||
                    kybKeyPeoplePrefillFromRegistry != null || kybKeyPeoplePersonFields != null ||
                    kybKeyPeopleCompanyFields != null || kybKeyPeopleOwnershipRequired != null) {
                    // Each absent setting falls back to the value already in result. For example,
                    // only kyb_ubo_ownership_threshold=25.0 changes the UBO threshold and keeps
                    // the other five.
                    result = result.withUpdatedKybKeyPeopleConfig(
                        uboThreshold = kybUboOwnershipThreshold ?: result.kybUboOwnershipThreshold,
                        shareholderThreshold = kybShareholderOwnershipThreshold ?: result.kybShareholderOwnershipThreshold,
                        prefillFromRegistry = kybKeyPeoplePrefillFromRegistry ?: result.kybKeyPeoplePrefillFromRegistry,
                        personFields = kybKeyPeoplePersonFields ?: result.kybKeyPeoplePersonFields,
                        companyFields = kybKeyPeopleCompanyFields ?: result.kybKeyPeopleCompanyFields,
                        ownershipRequired = kybKeyPeopleOwnershipRequired ?: result.kybKeyPeopleOwnershipRequired,
                    )
                }
            }

            else -> {}
        }

        // Key people pending
        keyPeoplePending?.let { raw ->
            result = result.withUpdatedKeyPeoplePending(raw.map { KeyPeoplePending.from(it) })
        }

        // Common fields
        mrzKey?.let { result = result.withUpdatedMrzKey(it) }
        // These fields are applied after the when and regardless of the step, so an NFC skip flag
        // sent with any next_step is stored.
        allowNfcSkip?.let { result = result.withUpdatedAllowNfcSkip(it) }
        // Environment and sandbox scenario are likewise applied for every step whenever they are
        // present.
        environment?.let { result = result.withUpdatedEnvironment(it) }
        sandboxScenario?.let { result = result.withUpdatedSandboxScenario(it) }

        // Map the API document type string to a DocumentType
        documentType?.let { rawType ->
            DocumentType.fromApiString(rawType)?.let { result = result.withUpdatedDocumentType(it) }
        }
        // country is applied for every step, unlike countryExpected, which only the document and
        // proof-of-address branches store.
        country?.let { result = result.withUpdatedCountry(it) }

        // Always update current step
        result = result.withUpdatedCurrentStep(nextStepEnum)

        // Update status from API
        status?.let { s ->
            SessionStatus.fromJsonValue(s)?.let { result = result.withUpdatedStatus(it) }
        }

        // The current step is set even when nextStepEnum falls into the empty else branch. A
        // status string that SessionStatus.fromJsonValue does not recognise leaves the previous
        // status unchanged.
        return result
    }

    /** Whether the document step is complete. */
    val isDocumentComplete: Boolean
        get() = when (nextStepEnum) {
            // Only the two document scan steps report incomplete. Every other step, such as FACE
            // or EMAIL, makes this true, whether or not a document was ever captured.
            SessionCurrentStep.OCR, SessionCurrentStep.OCR_BACK -> false
            else -> true
        }
}
