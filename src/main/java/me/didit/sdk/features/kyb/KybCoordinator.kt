package me.didit.sdk.features.kyb

import android.util.Log
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import me.didit.sdk.DiditSdk
import me.didit.sdk.core.network.KybApi
import me.didit.sdk.core.network.StepRecovery
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.SessionStatus
import me.didit.sdk.models.kyb.KybCheckResponse
import me.didit.sdk.models.kyb.KybCompanyData
import me.didit.sdk.models.kyb.KybCompanySearchResult
import me.didit.sdk.models.kyb.KybDocumentUploadResponse
import me.didit.sdk.models.kyb.KybKeyPeopleSubmitPayload
import me.didit.sdk.models.kyb.KybSearchPayload
import me.didit.sdk.models.kyb.KybSearchResponse
import me.didit.sdk.models.kyb.KybSelectPayload
import me.didit.sdk.models.kyb.KybSubmitPayload
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.models.session.SessionStepData

/**
 * Coordinator for the KYB flow.
 *
 * Handles navigation between KYB steps based on the server's `nextStep` response
 * and holds the data collected across the KYB screens.
 */
internal class KybCoordinator {

    /**
     * Callbacks are optional, and a null callback is skipped.
     */
    private var onComplete: ((SessionCurrentStep) -> Unit)? = null
    /** Host-step callback: the full [NextStepResponse] the submit relayed. */
    private var onResponse: ((NextStepResponse) -> Unit)? = null
    private var onStepChanged: ((SessionCurrentStep) -> Unit)? = null

    // ── Screen navigation ───────────────────────────────────────────────────

    private val _currentScreen = MutableStateFlow(KybScreen.SEARCH)
    val currentScreen: StateFlow<KybScreen> = _currentScreen.asStateFlow()

    // ── Shared session data ─────────────────────────────────────────────────

    private val _searchResponse = MutableStateFlow<KybSearchResponse?>(null)
    val searchResponse: StateFlow<KybSearchResponse?> = _searchResponse.asStateFlow()

    private val _selectedCompany = MutableStateFlow<KybCompanySearchResult?>(null)
    val selectedCompany: StateFlow<KybCompanySearchResult?> = _selectedCompany.asStateFlow()

    private val _kybCheck = MutableStateFlow<KybCheckResponse?>(null)
    val kybCheck: StateFlow<KybCheckResponse?> = _kybCheck.asStateFlow()

    // ── Search inputs ───────────────────────────────────────────────────────

    private val _searchCountry = MutableStateFlow<String?>(null)
    val searchCountry: StateFlow<String?> = _searchCountry.asStateFlow()

    private val _searchCompanyName = MutableStateFlow("")
    val searchCompanyName: StateFlow<String> = _searchCompanyName.asStateFlow()

    private val _searchRegistrationNumber = MutableStateFlow("")
    val searchRegistrationNumber: StateFlow<String> = _searchRegistrationNumber.asStateFlow()

    // ── UI state ────────────────────────────────────────────────────────────

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    /** Latest document upload response. */
    private val _documentUploadResponse = MutableStateFlow<KybDocumentUploadResponse?>(null)
    val documentUploadResponse: StateFlow<KybDocumentUploadResponse?> = _documentUploadResponse.asStateFlow()

    private val _sessionData = MutableStateFlow<SessionStepData?>(null)
    val sessionData: StateFlow<SessionStepData?> = _sessionData.asStateFlow()

    // ── Private state ───────────────────────────────────────────────────────

    private var currentApiStep: SessionCurrentStep = SessionCurrentStep.KYB_REGISTRY

    // ── Public configuration ────────────────────────────────────────────────

    fun setOnComplete(callback: (SessionCurrentStep) -> Unit) {
        onComplete = callback
    }

    fun setOnResponse(callback: (NextStepResponse) -> Unit) {
        onResponse = callback
    }

    fun setOnStepChanged(callback: (SessionCurrentStep) -> Unit) {
        onStepChanged = callback
    }

    // ── Lifecycle ───────────────────────────────────────────────────────────

    fun start(step: SessionCurrentStep, stepData: SessionStepData? = null) {
        // If neither the argument nor DiditSdk has step data, start returns early. Only
        // currentApiStep changes, and the screen keeps its previous value.
        currentApiStep = step
        _sessionData.value = stepData ?: DiditSdk.sessionStepData
        val data = _sessionData.value ?: return
        if (SdkLogger.isEnabled()) Log.i("DiditSDK", "[KybCoordinator] Starting: step=${step.value}, status=${data.status}")

        // This check runs before the step switch, so a finished session awaiting key people
        // resumes there whatever step was passed.
        if (isAwaitingAssociatedParties(data)) {
            if (SdkLogger.isEnabled()) Log.i("DiditSDK", "[KybCoordinator] Resuming to ASSOCIATED_PARTIES (awaiting user)")
            _currentScreen.value = KybScreen.ASSOCIATED_PARTIES
            return
        }
        when (step) {
            SessionCurrentStep.KYB_REGISTRY -> {
                // Company already resolved on the confirmation sub-step:
                // resume at CONFIRMATION instead of re-running search/select.
                if (data.kybRegistrySubStep == "confirmation" && data.kybCompany != null) {
                    // The country is restored so later searches from CONFIRMATION reuse the
                    // resolved company's country.
                    _searchCountry.value = data.kybCompany?.countryCode
                    if (SdkLogger.isEnabled()) Log.i("DiditSDK", "[KybCoordinator] Resuming to CONFIRMATION (company already resolved)")
                    _currentScreen.value = KybScreen.CONFIRMATION
                    return
                }
                _currentScreen.value = KybScreen.SEARCH
            }
            SessionCurrentStep.KYB_DOCUMENTS -> _currentScreen.value = KybScreen.DOCUMENTS
            SessionCurrentStep.KYB_KEY_PEOPLE -> _currentScreen.value = KybScreen.KEY_PEOPLE_CONFIRMATION
            SessionCurrentStep.KYB_COMPANY_AML -> _currentScreen.value = KybScreen.PROCESSING
            else -> _currentScreen.value = KybScreen.SEARCH
        }
    }

    // ── Navigation callbacks ────────────────────────────────────────────────

    fun navigateTo(screen: KybScreen) {
        if (SdkLogger.isEnabled()) Log.i("DiditSDK", "[KybCoordinator] Navigating to $screen")
        _currentScreen.value = screen
    }

    // ── Step 1: Registry Search ─────────────────────────────────────────────

    suspend fun searchCompany(countryCode: String, companyName: String, registrationNumber: String) {
        // Raw inputs are stored untrimmed before the request, so the form can be refilled even if
        // the search fails.
        _searchCountry.value = countryCode
        _searchCompanyName.value = companyName
        _searchRegistrationNumber.value = registrationNumber

        // Example: "  AB " trims to "AB", which has length 2, so no name is sent. A blank
        // registration number is sent as null.
        val trimmedName = companyName.trim()
        val payload = KybSearchPayload(
            countryCode = countryCode,
            // Names shorter than three characters are not sent
            companyName = trimmedName.takeIf { it.length >= 3 },
            registrationNumber = registrationNumber.trim().ifEmpty { null },
        )
        performSearch(payload)
    }

    /**
     * This retries with the saved registration number as the name. The country falls back to ""
     * when none was stored, and there is no three-character minimum here.
     */
    suspend fun searchSavedRegistrationNumberAsCompanyName() {
        val payload = KybSearchPayload(
            countryCode = _searchCountry.value ?: "",
            companyName = _searchRegistrationNumber.value.trim(),
        )
        performSearch(payload)
    }

    private suspend fun performSearch(payload: KybSearchPayload) {
        _isLoading.value = true
        _errorMessage.value = null

        // Loading is cleared before the result is inspected, so it resets on both success and
        // failure.
        val result = withContext(Dispatchers.IO) {
            KybApi.kybSearch(getSessionToken(), payload)
        }
        _isLoading.value = false

        result.onSuccess { response ->
            _searchResponse.value = response
            _currentScreen.value = KybScreen.RESULTS
        }.onFailure { e ->
            if (SdkLogger.isEnabled()) Log.e("DiditSDK", "[KybCoordinator] Search failed: ${e.message}")
            _errorMessage.value = e.message
        }
    }

    /** Re-checks the search status and stores the result in [searchResponse]. */
    suspend fun pollSearchStatus(): KybSearchResponse? {
        // On failure this returns null and leaves searchResponse unchanged.
        val result = withContext(Dispatchers.IO) {
            KybApi.kybSearchStatus(getSessionToken())
        }
        // The stored search's searchedBy is kept when the status response has none.
        return result.getOrNull()?.also { response ->
            // Populate searchedBy from the stored search if the status response omits it
            val enriched = response.copy(
                searchedBy = response.searchedBy ?: _searchResponse.value?.searchedBy,
            )
            _searchResponse.value = enriched
        }
    }

    // ── Step 2: Company Selection ───────────────────────────────────────────

    suspend fun selectCompany(company: KybCompanySearchResult) {
        _isLoading.value = true
        _errorMessage.value = null
        // The selection is stored before the request and stays set if the select fails.
        _selectedCompany.value = company

        val payload = KybSelectPayload(kybResponseId = company.kybResponseId)
        val result = withContext(Dispatchers.IO) {
            KybApi.kybSelect(getSessionToken(), payload)
        }
        _isLoading.value = false

        result.onSuccess { response ->
            _kybCheck.value = response
            _currentScreen.value = KybScreen.CONFIRMATION
        }.onFailure { e ->
            if (SdkLogger.isEnabled()) Log.e("DiditSDK", "[KybCoordinator] Select failed: ${e.message}")
            _errorMessage.value = e.message
        }
    }

    // ── Step 3: Company Data Submission ──────────────────────────────────────

    suspend fun submitCompany(companyData: KybCompanyData) {
        _isLoading.value = true
        _errorMessage.value = null

        val payload = KybSubmitPayload(
            companyData = companyData,
            locale = DiditSdk.getLanguageCode(),
        )
        val result = withContext(Dispatchers.IO) {
            KybApi.kybSubmit(getSessionToken(), payload)
        }
        _isLoading.value = false

        // Only a successful submit moves the screen. Failures may still navigate through recovery.
        result.onSuccess { response ->
            handleNextStepResponse(response)
        }.onFailure { e ->
            if (SdkLogger.isEnabled()) Log.e("DiditSDK", "[KybCoordinator] Submit failed: ${e.message}")
            // A transport error is ambiguous — the server may have
            // processed the submit anyway. Check the current step
            // before surfacing the error.
            recoverAfterAmbiguousFailure(e, "kyb_submit")
        }
    }

    // ── Route Handling ───────────────────────────────────────────────────────

    private fun handleNextStepResponse(response: NextStepResponse) {
        updateSessionFromResponse(response)

        // Order matters: the FINISHED plus AWAITING_USER check must run before the KYB step check,
        // or the flow would be reported complete while key people are still pending.
        val next = response.nextStepEnum
        if (SdkLogger.isEnabled()) Log.i("DiditSDK", "[KybCoordinator] Next step: ${next.value}")

        // A FINISHED step with an AWAITING_USER status means the user still
        // has to act on key people, which is collected in ASSOCIATED_PARTIES.
        if (next == SessionCurrentStep.FINISHED
            && response.status?.let { SessionStatus.fromJsonValue(it) } == SessionStatus.AWAITING_USER
        ) {
            _currentScreen.value = KybScreen.ASSOCIATED_PARTIES
            return
        }

        if (next.isKybStep) {
            navigateToKybStep(next)
            return
        }

        completeKyb(response)
    }

    /**
     * Navigate to the screen corresponding to the next KYB step.
     */
    private fun navigateToKybStep(step: SessionCurrentStep) {
        // currentApiStep and onStepChanged are updated even for a step with no KYB screen. The
        // else branch then completes the flow.
        currentApiStep = step
        onStepChanged?.invoke(step)

        when (step) {
            SessionCurrentStep.KYB_DOCUMENTS -> _currentScreen.value = KybScreen.DOCUMENTS
            SessionCurrentStep.KYB_KEY_PEOPLE -> _currentScreen.value = KybScreen.KEY_PEOPLE_CONFIRMATION
            SessionCurrentStep.KYB_COMPANY_AML -> _currentScreen.value = KybScreen.PROCESSING
            SessionCurrentStep.KYB_REGISTRY -> _currentScreen.value = KybScreen.SEARCH
            else -> completeKyb(step)
        }
    }

    /**
     * This overload never calls onResponse, even when one is set. Only the NextStepResponse
     * overload can relay the full response.
     */
    private fun completeKyb(nextStep: SessionCurrentStep) {
        if (SdkLogger.isEnabled()) Log.i("DiditSDK", "[KybCoordinator] KYB flow complete, next step: ${nextStep.value}")
        onComplete?.invoke(nextStep)
    }

    /** Hands the full response to [onResponse] when set, otherwise the next step to [onComplete]. */
    private fun completeKyb(response: NextStepResponse) {
        if (SdkLogger.isEnabled()) Log.i("DiditSDK", "[KybCoordinator] KYB flow complete, next step: ${response.nextStepEnum.value}")
        // The callback is read once, so exactly one of onResponse or onComplete fires for a
        // response.
        val responseCallback = onResponse
        if (responseCallback != null) {
            responseCallback(response)
            return
        }
        onComplete?.invoke(response.nextStepEnum)
    }

    /**
     * Advance as soon as the backend moves past `kyb_company_aml` while the
     * screen shows PROCESSING. Does nothing when the step could not be
     * fetched or is still `kyb_company_aml`.
     */
    suspend fun pollCompanyAmlAdvance() {
        // Polling does nothing unless the flow is on company AML. Any other step was already
        // routed by a submit or upload.
        if (currentApiStep != SessionCurrentStep.KYB_COMPANY_AML) return
        val sync = StepRecovery.fetchCurrentStep("kyb_company_aml_poll") ?: return
        val nextStep = sync.currentStep
        if (nextStep == SessionCurrentStep.KYB_COMPANY_AML) return
        // Session data is replaced only once the step has moved. An unchanged AML step leaves it
        // as it was.
        _sessionData.value = sync
        // A step back to KYB_REGISTRY matches no branch here, so only sessionData changes and the
        // screen stays on PROCESSING.
        when {
            isAwaitingAssociatedParties(sync) -> _currentScreen.value = KybScreen.ASSOCIATED_PARTIES
            isForwardOfCompanyAml(nextStep) -> navigateToKybStep(nextStep)
            !nextStep.isKybStep -> completeKyb(nextStep)
        }
    }

    /** True when the flow has moved forward past `kyb_company_aml`. */
    private fun isForwardOfCompanyAml(step: SessionCurrentStep): Boolean =
        step == SessionCurrentStep.KYB_DOCUMENTS ||
            step == SessionCurrentStep.KYB_KEY_PEOPLE

    /**
     * True when the session is finished on the server but still awaits
     * user action on key people.
     */
    private fun isAwaitingAssociatedParties(data: SessionStepData): Boolean =
        data.currentStep == SessionCurrentStep.FINISHED &&
            (data.status == SessionStatus.AWAITING_USER ||
                data.keyPeoplePending?.isNotEmpty() == true)

    // ── Key People Resubmission ─────────────────────────────────────────────

    suspend fun submitKeyPeople(payload: KybKeyPeopleSubmitPayload) {
        _isLoading.value = true
        _errorMessage.value = null
        // The SDK language replaces any locale the caller put in the payload.
        val localizedPayload = payload.copy(locale = DiditSdk.getLanguageCode())
        val result = withContext(Dispatchers.IO) {
            KybApi.kybSubmitKeyPeople(getSessionToken(), localizedPayload)
        }
        _isLoading.value = false

        result.onSuccess { response ->
            // If the submit response still reports pending key people,
            // stay on the associated-parties screen and refresh its list
            // from the response; otherwise continue with the next step.
            val awaitingAgain = response.status
                ?.let { SessionStatus.fromJsonValue(it) } == SessionStatus.AWAITING_USER
                && response.keyPeoplePending != null
            // This requires both AWAITING_USER and a non-null pending list, which may be empty.
            // Otherwise the response goes through normal routing, which can still land on
            // ASSOCIATED_PARTIES when the step is FINISHED.
            if (awaitingAgain) {
                updateSessionFromResponse(response)
                _currentScreen.value = KybScreen.ASSOCIATED_PARTIES
            } else {
                handleNextStepResponse(response)
            }
        }.onFailure { e ->
            if (SdkLogger.isEnabled()) Log.e("DiditSDK", "[KybCoordinator] Key people submit failed: ${e.message}")
            // Ambiguous-failure recovery: the server may already have
            // accepted this submit and advanced.
            recoverAfterAmbiguousFailure(e, "kyb_key_people")
        }
    }

    // ── Document upload (in-SDK, server-driven) ─────────────────────────────

    /**
     * Upload one or more documents in a single request and follow the
     * response's next step when it has moved past documents.
     */
    suspend fun uploadDocuments(files: List<File>): Result<KybDocumentUploadResponse> {
        _isLoading.value = true
        _errorMessage.value = null
        val result = withContext(Dispatchers.IO) {
            KybApi.kybUploadDocuments(
                sessionToken = getSessionToken(),
                documents = files,
                locale = DiditSdk.getLanguageCode(),
            )
        }
        _isLoading.value = false
        result.onSuccess { response ->
            _documentUploadResponse.value = response
            // Trust the upload response's next_step when it advanced.
            response.nextStep?.let { raw ->
                if (raw != SessionCurrentStep.KYB_DOCUMENTS.value) {
                    // A missing next_step, or one still at kyb_documents, keeps the user on the
                    // documents screen.
                    val step = SessionCurrentStep.from(raw)
                    if (step.isKybStep) navigateToKybStep(step) else completeKyb(step)
                }
            }
        }.onFailure { e ->
            if (SdkLogger.isEnabled()) Log.e("DiditSDK", "[KybCoordinator] Document upload failed: ${e.message}")
            // Ambiguous-failure recovery: the server may already have
            // completed the upload and advanced the step.
            recoverAfterAmbiguousFailure(e, "kyb_documents")
        }
        // The raw result is returned even when recovery navigated away, so callers still see the
        // failure.
        return result
    }

    /** Current session token, or an empty string when none is set. */
    private fun getSessionToken(): String = DiditSdk.sessionToken ?: ""

    /**
     * After a failed submit, decide from the server's current step whether
     * the request was actually processed. Failures that don't call for
     * recovery are shown as an error right away.
     */
    private suspend fun recoverAfterAmbiguousFailure(error: Throwable, reason: String) {
        // Errors that don't call for recovery are shown right away, with no step refresh.
        if (!StepRecovery.shouldRecoverAfterPostFailure(error)) {
            _errorMessage.value = error.message
            return
        }
        // Recovery is decided from the step the server reports after the failure, not from the
        // failed response.
        val step = StepRecovery.refreshCurrentStepUntilSuccess(reason).currentStep
        if (!step.isKybStep) {
            completeKyb(step)
        } else if (step != currentApiStep) {
            navigateToKybStep(step)
        } else {
            // The server agrees we're still here: the error was real.
            _errorMessage.value = error.message
        }
    }

    /** Reload the current step from the server into [sessionData]. */
    suspend fun refreshSession(reason: String) {
        // This overwrites sessionData with the refreshed step but does not change the screen or
        // currentApiStep.
        _sessionData.value = StepRecovery.refreshCurrentStepUntilSuccess(reason)
    }

    /** Merge a [NextStepResponse] into the stored SessionStepData. */
    private fun updateSessionFromResponse(response: NextStepResponse) {
        // Without global step data nothing is merged, and both the global and local copies stay as
        // they were. Otherwise both are updated to the same merged value.
        val current = DiditSdk.sessionStepData ?: return
        val updated = response.applyTo(current)
        DiditSdk.updateSessionStepData(updated)
        _sessionData.value = updated
    }

    // ── Navigation ──────────────────────────────────────────────────────────

    fun goBackToSearch() {
        // Search results and selection are cleared, but the search inputs are kept so the form
        // stays prefilled.
        _searchResponse.value = null
        _selectedCompany.value = null
        _currentScreen.value = KybScreen.SEARCH
    }

    fun goBackToResults() {
        _currentScreen.value = KybScreen.RESULTS
    }

    fun clearError() {
        _errorMessage.value = null
    }

    // ── Dynamic KYB Data from session ──────────────────────────────────────

    val acceptedCountries: List<String>
        get() = (_sessionData.value ?: DiditSdk.sessionStepData)?.kybAcceptedCountries
            ?: emptyList()

    /**
     * Unlike acceptedCountries, this does not fall back to DiditSdk.sessionStepData. It is empty
     * until sessionData is set.
     */
    val requiredDocumentGroups: List<String>
        get() = _sessionData.value?.kybRequiredDocumentGroups ?: emptyList()

    /**
     * The local copy wins, and the global one is used only while sessionData is null.
     */
    val sessionStepData: SessionStepData?
        get() = _sessionData.value ?: DiditSdk.sessionStepData
}
