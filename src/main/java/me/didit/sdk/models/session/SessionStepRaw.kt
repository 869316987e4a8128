package me.didit.sdk.models.session

import me.didit.sdk.models.kyb.KeyPeoplePendingRaw
import me.didit.sdk.models.kyb.KybCompanySummaryRaw
import me.didit.sdk.models.kyb.KybDocSubtypeConfigRaw
import me.didit.sdk.models.kyb.KybDocumentRequirements
import me.didit.sdk.models.kyb.KybExpectedDetailsRaw
import me.didit.sdk.models.kyb.KybPrefilledPartyRaw
import me.didit.sdk.models.kyb.KybRoleSettingRaw
import com.google.gson.annotations.SerializedName

/**
 * Step info within a session response.
 */
data class SessionStepRaw(
    /** The session ID for the current flow. */
    @SerializedName("session_id")
    val sessionId: String,

    /** The process step name. */
    @SerializedName("current_step")
    val currentStep: String,

    /** The status of the current step. */
    @SerializedName("status")
    val status: String,

    /** Feature list for the session. */
    @SerializedName("features")
    val features: String,

    /** Optional white label customization payload. */
    @SerializedName("white_label_customization")
    val whiteLabelCustomization: WhiteLabelCustomizationRaw? = null,

    /** Environment of session. */
    @SerializedName("environment")
    val environment: String? = null,

    /** The selected sandbox scenario for the current session. */
    @SerializedName("sandbox_scenario")
    val sandboxScenario: String? = null,

    /** Configuration for document handling per country. */
    @SerializedName("documents_allowed")
    val documentsAllowed: Map<String, CountryDocumentsRaw>? = null,

    /** List of document types the user should prioritize to submit. */
    @SerializedName("expected_document_types")
    val expectedDocumentTypes: List<String>? = null,

    /** The latest country to have been selected if any. */
    @SerializedName("country")
    val country: String? = null,

    /** The expected country of the document. */
    @SerializedName("country_expected")
    val countryExpected: String? = null,

    /** The type of document currently selected by the user. */
    @SerializedName("document_type")
    val documentType: String? = null,

    /** The image capture methods allowed. */
    @SerializedName("image_capture_methods_allowed")
    val imageCaptureMethodsAllowed: List<String>? = null,

    /** Whether the image capture review screen is enabled or not. */
    @SerializedName("is_image_capture_review_screen_enabled")
    val isImageCaptureReviewScreenEnabled: Boolean? = null,

    /** Whether the document selfie portrait match is enabled. */
    @SerializedName("is_document_selfie_portrait_match_enabled")
    val isDocumentSelfiePortraitMatchEnabled: Boolean? = null,

    /** When true, the SDK records audio during document capture. */
    @SerializedName("document_audio_recording_enabled")
    val documentAudioRecordingEnabled: Boolean? = null,

    /** Face liveness detection method used in this session. */
    @SerializedName("face_liveness_method")
    val faceLivenessMethod: String? = null,

    /** Whether face privacy mode is enabled. */
    @SerializedName("face_privacy_mode_enabled")
    val facePrivacyModeEnabled: Boolean? = null,

    /** When true, the SDK records audio during face liveness capture. */
    @SerializedName("face_audio_recording_enabled")
    val faceAudioRecordingEnabled: Boolean? = null,

    /** POA documents accepted for each country. */
    @SerializedName("poa_documents_allowed")
    val poaDocumentsAllowed: Map<String, CountryPoaDocumentsRaw>? = null,

    /** Languages available for POA document upload. */
    @SerializedName("poa_languages_allowed")
    val poaLanguagesAllowed: Map<String, Int>? = null,

    /** List of Document AI catalog entries configured for this workflow. */
    @SerializedName("document_ai_documents")
    val documentAiDocuments: List<DocumentAiDocumentRaw>? = null,

    /** The phone number used to start the session. */
    @SerializedName("phone_number")
    val phoneNumber: String? = null,

    /** Maximum number of Phone Code to send. */
    @SerializedName("phone_max_retries")
    val phoneMaxRetries: Int? = null,

    /** Maximum number of attempts a user can make to check their phone code. */
    @SerializedName("phone_max_check_attempts")
    val phoneMaxCheckAttempts: Int? = null,

    /** The allowed phone channel options per country. */
    @SerializedName("phone_allowed_channels")
    val phoneAllowedChannels: Map<String, PhoneCountryChannelsRaw>? = null,

    /** The email address used to start the session. */
    @SerializedName("email")
    val email: String? = null,

    /** When set only corporate email addresses are allowed. */
    @SerializedName("only_corporate_emails_allowed")
    val onlyCorporateEmailsAllowed: Boolean? = null,

    /** The email code is alphanumeric instead of numeric. */
    @SerializedName("email_alphanumeric_code")
    val emailAlphanumericCode: Boolean? = null,

    /** Questionnaire data for user input. */
    @SerializedName("questionnaire")
    val questionnaire: QuestionnaireRaw? = null,

    /** The MRZ key for the current document being processed. */
    @SerializedName("mrz_key")
    val mrzKey: String? = null,

    /** Whether NFC skip is allowed for this session. */
    @SerializedName("allow_nfc_skip")
    val allowNfcSkip: Boolean? = null,

    /** Resubmission reasons for previously rejected steps. */
    @SerializedName("resubmit_reasons")
    val resubmitReasons: Map<String, ResubmitReasonRaw>? = null,

    /** KYB company / registry data for the current session. */
    @SerializedName("kyb_company")
    val kybCompany: KybCompanySummaryRaw? = null,

    /** The active KYB registry lookup sub-step. */
    @SerializedName("kyb_registry_sub_step")
    val kybRegistrySubStep: String? = null,

    /** Country codes the KYB step accepts. */
    @SerializedName("kyb_accepted_countries")
    val kybAcceptedCountries: List<String>? = null,

    /** Expected details for the KYB entry form. */
    @SerializedName("kyb_expected_details")
    val kybExpectedDetails: KybExpectedDetailsRaw? = null,

    /** Required document groups for the KYB document upload. */
    @SerializedName("kyb_required_document_groups")
    val kybRequiredDocumentGroups: List<String>? = null,

    /** Per-subtype KYB document metadata. */
    @SerializedName("kyb_document_subtype_config")
    val kybDocumentSubtypeConfig: Map<String, KybDocSubtypeConfigRaw>? = null,

    /** Per-subtype KYB document requirements. */
    @SerializedName("kyb_document_requirements")
    val kybDocumentRequirements: KybDocumentRequirements? = null,

    /** UBO (Ultimate Beneficial Owner) ownership threshold. */
    @SerializedName("kyb_ubo_ownership_threshold")
    val kybUboOwnershipThreshold: Double? = null,

    /** Shareholder ownership threshold. */
    @SerializedName("kyb_shareholder_ownership_threshold")
    val kybShareholderOwnershipThreshold: Double? = null,

    /** Whether the key people form should be pre-populated with data from the company registry. */
    @SerializedName("kyb_key_people_prefill_from_registry")
    val kybKeyPeoplePrefillFromRegistry: Boolean? = null,

    /** Configured person fields for the KYB key people step. */
    @SerializedName("kyb_key_people_person_fields")
    val kybKeyPeoplePersonFields: List<Any>? = null,

    /** Configured company fields for the KYB key people step. */
    @SerializedName("kyb_key_people_company_fields")
    val kybKeyPeopleCompanyFields: List<Any>? = null,

    /** Whether the key people card should render the ownership step. */
    @SerializedName("kyb_key_people_ownership_required")
    val kybKeyPeopleOwnershipRequired: Boolean? = null,

    /** Role categories with their conditional inputs for the KYB key people step. */
    @SerializedName("kyb_role_settings")
    val kybRoleSettings: List<KybRoleSettingRaw>? = null,

    /** Prefilled parties for the KYB key people step. */
    @SerializedName("prefilled_parties")
    val prefilledParties: List<KybPrefilledPartyRaw>? = null,

    /** Pending KYB key people. */
    @SerializedName("key_people_pending")
    val keyPeoplePending: List<KeyPeoplePendingRaw>? = null
)
