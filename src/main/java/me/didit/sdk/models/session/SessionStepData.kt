/*
 * Holds the cleaned, immutable state of one verification session step and builds it from the
 * wire-shape SessionStepRaw. The companion's from() does the conversion: it maps strings to enums,
 * splits the "+"-joined feature string, turns 1/0 language flags into booleans and fills absent
 * booleans with defaults, while most KYB fields are copied across as they are. Every field is a
 * val, so changes go through the withUpdated helpers, each of which calls copy() and returns a new
 * instance with one field, or one related group of fields, replaced. isSandbox is derived from
 * environment on every read rather than stored.
 */
package me.didit.sdk.models.session

import me.didit.sdk.models.DocumentType
import me.didit.sdk.models.SessionStatus
import me.didit.sdk.models.kyb.KeyPeoplePending
import me.didit.sdk.models.kyb.KybCompanySummaryRaw
import me.didit.sdk.models.kyb.KybDocSubtypeConfigRaw
import me.didit.sdk.models.kyb.KybDocumentRequirements
import me.didit.sdk.models.kyb.KybExpectedDetailsRaw
import me.didit.sdk.models.kyb.KybPrefilledParty
import me.didit.sdk.models.kyb.KybRoleSettingRaw

/**
 * Session step data, the cleaned model built from [SessionStepRaw].
 */
data class SessionStepData(
    val sessionId: String,

    val currentStep: SessionCurrentStep,

    val status: SessionStatus,
    val features: List<String>,

    val whiteLabel: WhiteLabelConfig?,

    val environment: String?,

    val sandboxScenario: String?,

    val documentsAllowed: DocumentsAllowed?,

    val expectedDocumentTypes: List<DocumentType>?,

    val country: String?,

    val countryExpected: String?,

    val documentType: DocumentType?,

    val imageCaptureMethodsAllowed: List<ImageCaptureMethod>,

    val isImageCaptureReviewScreenEnabled: Boolean,

    val isDocumentSelfiePortraitMatchEnabled: Boolean,

    val documentAudioRecordingEnabled: Boolean,

    val faceLivenessMethod: LivenessMethod?,

    val facePrivacyModeEnabled: Boolean,

    val faceAudioRecordingEnabled: Boolean,

    val poaDocumentsAllowed: PoaDocumentsAllowed?,

    val poaLanguagesAllowed: Map<String, Boolean>?, // Converted from 1/0

    val documentAiDocuments: List<DocumentAiDocument>?,

    val phoneNumber: String?,

    val phoneMaxRetries: Int?,

    val phoneMaxCheckAttempts: Int?,

    val phoneAllowedChannels: PhoneAllowedChannels?,

    val email: String?,

    val onlyCorporateEmailsAllowed: Boolean,

    val emailAlphanumericCode: Boolean,

    val questionnaire: Questionnaire?,

    val mrzKey: String?,

    val allowNfcSkip: Boolean,

    val resubmitReasons: Map<String, ResubmitReason>?,

    val kybCompany: KybCompanySummaryRaw?,

    val kybRegistrySubStep: String?,

    val kybAcceptedCountries: List<String>?,

    val kybExpectedDetails: KybExpectedDetailsRaw?,

    val kybRequiredDocumentGroups: List<String>?,

    val kybDocumentSubtypeConfig: Map<String, KybDocSubtypeConfigRaw>?,

    val kybDocumentRequirements: KybDocumentRequirements?,

    val kybUboOwnershipThreshold: Double?,

    val kybShareholderOwnershipThreshold: Double?,

    val kybKeyPeoplePrefillFromRegistry: Boolean?,

    val kybKeyPeoplePersonFields: List<Any>?,

    val kybKeyPeopleCompanyFields: List<Any>?,

    val kybKeyPeopleOwnershipRequired: Boolean?,

    val kybRoleSettings: List<KybRoleSettingRaw>?,

    val kybPrefilledParties: List<KybPrefilledParty>?,

    val keyPeoplePending: List<KeyPeoplePending>?
) {
    // Computed on each access, so a copy made with withUpdatedEnvironment reports the new value at
    // once. The match is exact and case-sensitive, so "Sandbox", "production" or a null
    // environment all give false.
    val isSandbox: Boolean
        get() = environment == "sandbox"

    // Parsing lives in the companion so from() can be called on the type itself, before any
    // instance exists.
    companion object {
        /**
         * Splits the raw feature string on "+", trims each piece and drops blank pieces, so stray
         * separators or spaces never become empty feature names.
         */
        private fun parseFeatures(featuresString: String): List<String> {
            // Example: " A + B ++" splits into " A ", " B ", "" and "", trims those to "A", "B",
            // "" and "", then filters to ["A", "B"]. An input made only of separators and spaces
            // ends up as an empty list.
            return featuresString.split("+")
                .map { it.trim() }
                .filter { it.isNotEmpty() }
        }

        /** Translates the wire-shape [SessionStepRaw] into the cleaned model:
         *  strings become enums, nested objects are parsed and absent
         *  booleans get their defaults. */
        fun from(raw: SessionStepRaw): SessionStepData {
            // The status falls back to NOT_STARTED when fromJsonValue yields null.
            // isDocumentSelfiePortraitMatchEnabled defaults to true, while every other absent
            // boolean here defaults to false. expectedDocumentTypes uses mapNotNull, so
            // unrecognised codes are dropped: three codes with one unknown give a list of two. A
            // null raw list stays null rather than becoming empty. resubmitReasons keeps its keys
            // and parses only the values. prefilledParties and keyPeoplePending are the exceptions
            // among the KYB data, since each entry goes through its own from().
            return SessionStepData(
                sessionId = raw.sessionId,
                currentStep = SessionCurrentStep.from(raw.currentStep),
                status = SessionStatus.fromJsonValue(raw.status) ?: SessionStatus.NOT_STARTED,
                features = parseFeatures(raw.features),
                whiteLabel = WhiteLabelConfig.from(raw.whiteLabelCustomization),
                environment = raw.environment,
                sandboxScenario = raw.sandboxScenario,
                documentsAllowed = DocumentsAllowed.from(raw.documentsAllowed),
                expectedDocumentTypes = raw.expectedDocumentTypes?.mapNotNull { DocumentType.fromCode(it) },
                country = raw.country,
                countryExpected = raw.countryExpected,
                documentType = raw.documentType?.let { DocumentType.fromApiString(it) },
                imageCaptureMethodsAllowed = ImageCaptureMethod.fromList(raw.imageCaptureMethodsAllowed),
                isImageCaptureReviewScreenEnabled = raw.isImageCaptureReviewScreenEnabled ?: false,
                isDocumentSelfiePortraitMatchEnabled = raw.isDocumentSelfiePortraitMatchEnabled ?: true,
                documentAudioRecordingEnabled = raw.documentAudioRecordingEnabled ?: false,
                faceLivenessMethod = raw.faceLivenessMethod?.let { LivenessMethod.from(it) },
                facePrivacyModeEnabled = raw.facePrivacyModeEnabled ?: false,
                faceAudioRecordingEnabled = raw.faceAudioRecordingEnabled ?: false,
                poaDocumentsAllowed = PoaDocumentsAllowed.from(raw.poaDocumentsAllowed),
                // Only a value of 1 counts as allowed.
                poaLanguagesAllowed = raw.poaLanguagesAllowed?.mapValues { it.value == 1 },
                documentAiDocuments = raw.documentAiDocuments?.let { DocumentAiDocument.from(it) },
                phoneNumber = raw.phoneNumber,
                phoneMaxRetries = raw.phoneMaxRetries,
                phoneMaxCheckAttempts = raw.phoneMaxCheckAttempts,
                phoneAllowedChannels = PhoneAllowedChannels.from(raw.phoneAllowedChannels),
                email = raw.email,
                onlyCorporateEmailsAllowed = raw.onlyCorporateEmailsAllowed ?: false,
                emailAlphanumericCode = raw.emailAlphanumericCode ?: false,
                questionnaire = raw.questionnaire?.let { Questionnaire.from(it) },
                mrzKey = raw.mrzKey,
                allowNfcSkip = raw.allowNfcSkip ?: false,
                resubmitReasons = raw.resubmitReasons?.mapValues { (_, v) ->
                    ResubmitReason.from(v)
                },
                // KYB fields are passed through unchanged
                kybCompany = raw.kybCompany,
                kybRegistrySubStep = raw.kybRegistrySubStep,
                kybAcceptedCountries = raw.kybAcceptedCountries,
                kybExpectedDetails = raw.kybExpectedDetails,
                kybRequiredDocumentGroups = raw.kybRequiredDocumentGroups,
                kybDocumentSubtypeConfig = raw.kybDocumentSubtypeConfig,
                kybDocumentRequirements = raw.kybDocumentRequirements,
                kybUboOwnershipThreshold = raw.kybUboOwnershipThreshold,
                kybShareholderOwnershipThreshold = raw.kybShareholderOwnershipThreshold,
                kybKeyPeoplePrefillFromRegistry = raw.kybKeyPeoplePrefillFromRegistry,
                kybKeyPeoplePersonFields = raw.kybKeyPeoplePersonFields,
                kybKeyPeopleCompanyFields = raw.kybKeyPeopleCompanyFields,
                kybKeyPeopleOwnershipRequired = raw.kybKeyPeopleOwnershipRequired,
                kybRoleSettings = raw.kybRoleSettings,
                kybPrefilledParties = raw.prefilledParties?.map { KybPrefilledParty.from(it) },
                keyPeoplePending = raw.keyPeoplePending?.map { KeyPeoplePending.from(it) }
            )
        }
    }

    // Builder-style copy helpers
    fun withUpdatedStatus(newStatus: SessionStatus) = copy(status = newStatus)
    // Passing null clears the stored email, because copy() writes the argument as given.
    fun withUpdatedEmail(newEmail: String?) = copy(email = newEmail)
    // Each parameter defaults to the current value, so naming only some arguments changes just
    // those fields. For example, withUpdatedPhoneConfig(maxRetries = 3) keeps the number, check
    // attempts and channels. An explicit null clears that field.
    fun withUpdatedPhoneConfig(
        phoneNumber: String? = this.phoneNumber,
        maxRetries: Int? = this.phoneMaxRetries,
        maxCheckAttempts: Int? = this.phoneMaxCheckAttempts,
        allowedChannels: PhoneAllowedChannels? = this.phoneAllowedChannels
    ) = copy(
        phoneNumber = phoneNumber,
        phoneMaxRetries = maxRetries,
        phoneMaxCheckAttempts = maxCheckAttempts,
        phoneAllowedChannels = allowedChannels
    )
    fun withUpdatedDocumentType(type: DocumentType?) = copy(documentType = type)
    fun withUpdatedCountry(countryCode: String?) = copy(country = countryCode)
    fun withUpdatedCountryExpected(countryCode: String?) = copy(countryExpected = countryCode)
    // Only the step changes and status keeps its old value, so moving both needs two chained
    // calls.
    fun withUpdatedCurrentStep(step: SessionCurrentStep) = copy(currentStep = step)
    fun withUpdatedQuestionnaire(q: Questionnaire?) = copy(questionnaire = q)
    // The company summary is replaced as a whole object; none of its inner fields are merged with
    // the old one.
    fun withUpdatedKybCompany(company: KybCompanySummaryRaw?) = copy(kybCompany = company)
    fun withUpdatedKybRegistrySubStep(subStep: String?) = copy(kybRegistrySubStep = subStep)
    // The new list replaces the old one as given; null and an empty list stay distinct.
    fun withUpdatedKybRequiredDocumentGroups(groups: List<String>?) = copy(kybRequiredDocumentGroups = groups)
    // The given map replaces the existing map entirely, so entries missing from it are lost rather
    // than kept from before.
    fun withUpdatedKybDocumentSubtypeConfig(config: Map<String, KybDocSubtypeConfigRaw>?) = copy(kybDocumentSubtypeConfig = config)

    fun withUpdatedAllowNfcSkip(allow: Boolean) = copy(allowNfcSkip = allow)
    fun withUpdatedMrzKey(key: String?) = copy(mrzKey = key)
    // Takes already-parsed documents; unlike from(), no DocumentAiDocument.from() conversion
    // happens here.
    fun withUpdatedDocumentAiDocuments(documents: List<DocumentAiDocument>?) = copy(documentAiDocuments = documents)
    fun withUpdatedDocumentsAllowed(docs: DocumentsAllowed?) = copy(documentsAllowed = docs)
    fun withUpdatedFaceLivenessMethod(method: LivenessMethod?) = copy(faceLivenessMethod = method)
    fun withUpdatedPoaDocumentsAllowed(docs: PoaDocumentsAllowed?) = copy(poaDocumentsAllowed = docs)
    // Expects booleans that are already converted; the 1/0 mapping done in from() is not applied
    // on this path.
    fun withUpdatedPoaLanguagesAllowed(langs: Map<String, Boolean>?) = copy(poaLanguagesAllowed = langs)
    // The field is non-null, so clearing it means passing an empty list, not null.
    fun withUpdatedImageCaptureMethods(methods: List<ImageCaptureMethod>) = copy(imageCaptureMethodsAllowed = methods)
    fun withUpdatedImageCaptureReviewScreenEnabled(enabled: Boolean) = copy(isImageCaptureReviewScreenEnabled = enabled)
    // Here the value is set explicitly, which overrides the true default that from() applies when
    // the raw flag is absent.
    fun withUpdatedDocumentSelfiePortraitMatchEnabled(enabled: Boolean) = copy(isDocumentSelfiePortraitMatchEnabled = enabled)
    fun withUpdatedDocumentAudioRecordingEnabled(enabled: Boolean) = copy(documentAudioRecordingEnabled = enabled)
    fun withUpdatedFacePrivacyMode(enabled: Boolean) = copy(facePrivacyModeEnabled = enabled)
    fun withUpdatedFaceAudioRecordingEnabled(enabled: Boolean) = copy(faceAudioRecordingEnabled = enabled)
    fun withUpdatedOnlyCorporateEmailsAllowed(value: Boolean) = copy(onlyCorporateEmailsAllowed = value)
    fun withUpdatedEmailAlphanumericCode(value: Boolean) = copy(emailAlphanumericCode = value)
    // The scenario and environment are independent fields, so setting one never changes the other
    // or isSandbox.
    fun withUpdatedSandboxScenario(value: String?) = copy(sandboxScenario = value)
    // The returned copy's isSandbox follows this value, for example true only for exactly
    // "sandbox".
    fun withUpdatedEnvironment(value: String?) = copy(environment = value)
    // Parties are stored as given and are not passed through KybPrefilledParty.from() again.
    fun withUpdatedKybPrefilledParties(parties: List<KybPrefilledParty>?) = copy(kybPrefilledParties = parties)
    // Stored as given, like the prefilled parties above, with no second pass through from().
    fun withUpdatedKeyPeoplePending(pending: List<KeyPeoplePending>?) = copy(keyPeoplePending = pending)
    fun withUpdatedKybAcceptedCountries(countries: List<String>?) = copy(kybAcceptedCountries = countries)
    fun withUpdatedKybDocumentRequirements(requirements: KybDocumentRequirements?) = copy(kybDocumentRequirements = requirements)
    fun withUpdatedKybRoleSettings(settings: List<KybRoleSettingRaw>?) = copy(kybRoleSettings = settings)
    // Follows the same default-to-current pattern as withUpdatedPhoneConfig. Omitted arguments
    // keep their values and an explicit null clears them, so
    // withUpdatedKybKeyPeopleConfig(uboThreshold = 25.0) changes only the UBO threshold.
    fun withUpdatedKybKeyPeopleConfig(
        uboThreshold: Double? = this.kybUboOwnershipThreshold,
        shareholderThreshold: Double? = this.kybShareholderOwnershipThreshold,
        prefillFromRegistry: Boolean? = this.kybKeyPeoplePrefillFromRegistry,
        personFields: List<Any>? = this.kybKeyPeoplePersonFields,
        companyFields: List<Any>? = this.kybKeyPeopleCompanyFields,
        ownershipRequired: Boolean? = this.kybKeyPeopleOwnershipRequired
    ) = copy(
        kybUboOwnershipThreshold = uboThreshold,
        kybShareholderOwnershipThreshold = shareholderThreshold,
        kybKeyPeoplePrefillFromRegistry = prefillFromRegistry,
        kybKeyPeoplePersonFields = personFields,
        kybKeyPeopleCompanyFields = companyFields,
        kybKeyPeopleOwnershipRequired = ownershipRequired
    )
}
