package me.didit.sdk.core.network

/**
 * Runtime configuration for the Didit HTTP client.
 */
internal object ApiConfig {

    /**
     * The SDK environment. Assignments are ignored; the value stays at its initial setting.
     */
    var environment: SdkEnvironment = SdkEnvironment.PRODUCTION
        set(value) {}

    /** Base URL for all API calls. Uses verificationBaseUrl. */
    val baseUrl: String get() = environment.verificationBaseUrl

    /** Web base URL of the current environment. */
    val webUrl: String get() = environment.webBaseUrl

    /** Build a full URL from a relative endpoint path. */
    fun url(endpoint: String): String = "$baseUrl$endpoint"

    /** API endpoint paths. */
    object Endpoints {
        /**
         * Paths start and end with "/", so url() can join them to the base URL, which has no
         * trailing slash. For example, CREATE_SESSION gives "<base>/v2/session/".
         */
        const val CREATE_SESSION = "/v2/session/"
        const val SESSION_STEP = "/v1/session/current-step/"
        /**
         * Ids are inserted into the path as given, so each id must already be a single path
         * segment.
         */
        fun events(sessionId: String) = "/v1/session/$sessionId/events/create/"
        fun workflowSession(workflowId: String) = "/v1/session/unilink/$workflowId/"
        const val EMAIL_VERIFY = "/v1/email/verify/"
        const val EMAIL_VERIFY_CHECK = "/v1/email/verify/check/"
        const val PHONE_VERIFY = "/v1/phone/verify/"
        const val PHONE_VERIFY_CHECK = "/v1/phone/verify/check/"
        const val OCR = "/v1/kyc/ocr/"
        const val NFC = "/v1/kyc/epassport/"
        const val SKIP_NFC = "/v1/kyc/epassport/skip/"
        const val FACE_ANALYZE = "/v1/face/analyze/"
        const val QUESTIONNAIRE_SUBMIT = "/v2/questionnaire/submit/"
        const val SANDBOX_SCENARIOS = "/v1/sandbox/scenarios/"
        fun sandboxArm(sessionId: String) = "/v3/session/$sessionId/sandbox/arm/"
        const val KYB_SEARCH = "/v1/kyb/search/"
        const val KYB_SELECT = "/v1/kyb/select/"
        const val KYB_SUBMIT = "/v1/kyb/submit/"
        const val KYB_DOCUMENTS = "/v1/kyb/documents/"
        const val KYB_SEND_PARTY_EMAIL = "/v1/kyb/send-party-email/"
        const val KYB_KEY_PEOPLE = "/v1/kyb/key-people/"
        const val KYB_SEARCH_STATUS = "/v1/kyb/search/status/"
        const val DOCUMENT_AI_DOCUMENTS = "/v3/document-ai/documents/"
        const val POA_OCR = "/v2/poa/ocr/"
    }
}
