package me.didit.sdk.ui.flow

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import me.didit.sdk.DiditSdk
import me.didit.sdk.SessionData
import me.didit.sdk.VerificationError
import me.didit.sdk.VerificationResult
import me.didit.sdk.VerificationStatus
import me.didit.sdk.core.network.EventService
import me.didit.sdk.core.network.SessionStatusMonitor
import me.didit.sdk.core.network.StepRecovery
import me.didit.sdk.core.state.FeatureTrackingState
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.SessionEventComponent
import me.didit.sdk.models.SessionEventStep
import me.didit.sdk.models.SessionEventType
import me.didit.sdk.models.SessionStatus
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.ui.theme.ThemeManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

internal class VerificationCoordinator : ViewModel() {

    private val _flowState = MutableStateFlow<FlowState>(FlowState.Start)
    val flowState: StateFlow<FlowState> = _flowState.asStateFlow()

    /**
     * Stays OCR when no session data exists, so proceedFromStart then opens OCR.
     */
    private val _currentApiStep = MutableStateFlow(SessionCurrentStep.OCR)
    val currentApiStep: StateFlow<SessionCurrentStep> = _currentApiStep.asStateFlow()

    // Features
    private val _features = MutableStateFlow<List<FeatureType>>(emptyList())
    val features: StateFlow<List<FeatureType>> = _features.asStateFlow()

    private val _currentFeatureIndex = MutableStateFlow(0)
    val currentFeatureIndex: StateFlow<Int> = _currentFeatureIndex.asStateFlow()

    // Session status
    private val _sessionStatus = MutableStateFlow(SessionStatus.IN_PROGRESS)
    val sessionStatus: StateFlow<SessionStatus> = _sessionStatus.asStateFlow()

    // Error config
    private val _errorConfig = MutableStateFlow<ErrorConfig?>(null)
    val errorConfig: StateFlow<ErrorConfig?> = _errorConfig.asStateFlow()

    // Completion
    private val _isComplete = MutableStateFlow(false)
    val isComplete: StateFlow<Boolean> = _isComplete.asStateFlow()

    private val _result = MutableStateFlow<VerificationResult?>(null)
    val result: StateFlow<VerificationResult?> = _result.asStateFlow()

    // Whether Start screen has been shown
    private val _startScreenShown = MutableStateFlow(false)
    val startScreenShown: StateFlow<Boolean> = _startScreenShown.asStateFlow()

    // Whether a blocking overlay is shown while the backend processes a step.
    // Cleared by resetBackendProcessing, e.g. when the flow state changes.
    private val _isBackendProcessing = MutableStateFlow(false)
    val isBackendProcessing: StateFlow<Boolean> = _isBackendProcessing.asStateFlow()

    /** Tracks which backend step triggered the blocking overlay. */
    private var backendProcessingStep: String? = null
    /** Flow state captured when the overlay started; any other flow state clears the overlay. */
    private var backendProcessingFlowState: FlowState? = null
    /** Safety-net timer that clears the overlay if the expected backend status is never received. */
    private var backendProcessingWatchdog: Job? = null

    // Reports backend processing/idle signals to handleBackendProcessing
    private val sessionStatusMonitor = SessionStatusMonitor()

    /**
     * Step to resume after the Start or ResubmitInfo screen. When null, proceedFromStart falls
     * back to currentApiStep.
     */
    private var pendingApiStep: SessionCurrentStep? = null
    /**
     * Bumped on every Step emission, never reset.
     */
    private var stepCounter = 0

    init {
        initializeFromSessionState()
        viewModelScope.launch {
            // Any emission that differs from the state captured when the overlay started clears
            // it. Each Step is built with a fresh stepCounter, so navigating twice to the same
            // step still carries a different counter.
            _flowState.collect { state ->
                if (_isBackendProcessing.value && state != backendProcessingFlowState) {
                    resetBackendProcessing()
                }
            }
        }
    }


    /**
     * Initialize the flow based on current session state.
     * Uses DiditSdk.sessionStepData to get initial state.
     */
    private fun initializeFromSessionState() {
        val sessionData = DiditSdk.sessionStepData
        if (sessionData == null) {
            if (SdkLogger.isEnabled()) {
                Log.w("DiditSDK", "[Coordinator] No session data available")
            }
            _flowState.value = FlowState.Start
            return
        }

        if (SdkLogger.isEnabled()) {
            Log.i("DiditSDK", "[Coordinator] Initializing from session: step=${sessionData.currentStep}, status=${sessionData.status}")
        }

        // The monitor is only started when session data exists; onCleared stops it.
        startBackendMonitor()

        // Parse features
        _features.value = FeatureType.parseFeatures(sessionData.features)

        if (SdkLogger.isEnabled()) {
            Log.d("DiditSDK", "[Coordinator] Parsed features: ${_features.value.map { it.label }}")
        }

        // Set current step and feature index (skip transitions for initial navigation)
        _currentApiStep.value = sessionData.currentStep
        // Must run after the features are parsed, because the index is looked up in that list.
        updateFeatureIndex(sessionData.currentStep)

        // Apply white label
        ThemeManager.applyWhiteLabel(sessionData.whiteLabel)

        // Expiry is checked first, so an expired session shows the error even if its step is
        // FINISHED or its status is final.
        if (sessionData.status.isExpired) {
            // Check expired before final state
            if (SdkLogger.isEnabled()) {
                Log.w("DiditSDK", "[Coordinator] Session is expired")
            }
            _errorConfig.value = ErrorConfig.SESSION_EXPIRED
            _flowState.value = FlowState.Error
        } else if (
            sessionData.currentStep == SessionCurrentStep.FINISHED &&
            (sessionData.status == SessionStatus.AWAITING_USER ||
                !sessionData.keyPeoplePending.isNullOrEmpty())
        ) {
            // AWAITING_USER status OR key_people_pending field routes to the KYB key people step
            if (SdkLogger.isEnabled()) {
                Log.i("DiditSDK", "[Coordinator] Session is awaiting users, routing to KYB")
            }
            // Marks the Start screen as shown, since this route bypasses it.
            _flowState.value = FlowState.Step(SessionCurrentStep.KYB_KEY_PEOPLE, stepCounter++)
            _startScreenShown.value = true
        } else if (!sessionData.status.isFinal &&
            sessionData.currentStep != SessionCurrentStep.FINISHED &&
            !sessionData.currentStep.isBackendOnly
        ) {
            // Session is in progress or resubmitted - check for resubmitted status
            if (sessionData.status == SessionStatus.RESUBMITTED &&
                !sessionData.resubmitReasons.isNullOrEmpty()) {
                // Show resubmit information screen
                if (SdkLogger.isEnabled()) {
                    Log.i("DiditSDK", "[Coordinator] Session is resubmitted, showing resubmit info")
                }
                pendingApiStep = sessionData.currentStep
                _flowState.value = FlowState.ResubmitInfo
            } else if (ThemeManager.skipWelcomeScreen) {
                // Skip Start screen - go directly to current step
                if (SdkLogger.isEnabled()) {
                    Log.i("DiditSDK", "[Coordinator] Skipping start screen, going to ${sessionData.currentStep}")
                }
                _flowState.value = FlowState.Step(sessionData.currentStep, stepCounter++)
                _startScreenShown.value = true // Mark as shown
            } else {
                // Normal flow - show Start screen
                _flowState.value = FlowState.Start
                pendingApiStep = sessionData.currentStep
            }
        } else {
            // Session is in final state (approved, declined, etc.) - show completion
            if (SdkLogger.isEnabled()) {
                Log.i("DiditSDK", "[Coordinator] Session is in final state: ${sessionData.status}")
            }
            _sessionStatus.value = sessionData.status
            _flowState.value = FlowState.Done
        }
    }

    // Flow control

    /**
     * Called when user taps Continue on Start screen.
     */
    fun proceedFromStart() {
        _startScreenShown.value = true // Mark as shown
        val step = pendingApiStep ?: _currentApiStep.value
        pendingApiStep = null
        _currentApiStep.value = step
        if (SdkLogger.isEnabled()) {
            Log.i("DiditSDK", "[Coordinator] Proceeding from start to step: $step")
        }
        navigateToStepWithTransitionCheck(step)
    }

    /**
     * Called when user taps Continue on ResubmitInfo screen.
     */
    fun proceedFromResubmitInfo() {
        if (SdkLogger.isEnabled()) {
            Log.i("DiditSDK", "[Coordinator] Proceeding from resubmit info to start")
        }
        // An existing pending step is kept, so the path ResubmitInfo, then Start, then Continue
        // resumes the resubmitted step.
        pendingApiStep = pendingApiStep ?: _currentApiStep.value
        _flowState.value = FlowState.Start
    }

    /**
     * Called when a feature completes and moves to next step.
     * Shows transition screen if entering a new feature.
     */
    fun handleStepComplete(nextStep: SessionCurrentStep) {
        val currentStep = _currentApiStep.value

        // After a face step, face-family processing on the backend shows a
        // blocking screen while waiting for the backend to settle.
        if (nextStep.isFaceFamilyProcessing && currentStep.isFaceStep) {
            handleFaceFamilyProcessing(nextStep)
            return
        }

        // Mark current feature as completed (increments instance counter)
        FeatureTrackingState.incrementCompleted(currentStep)

        // Only log StepChanged when the step actually differs from the previous one
        if (nextStep != currentStep) {
            // The event carries an empty session id when no session data is stored.
            EventService.sendEvent(
                eventType = SessionEventType.STEP_CHANGED,
                component = SessionEventComponent.PRIMARY_BUTTON,
                step = SessionEventStep.START_KYC,
                details = mapOf(
                    "step" to nextStep.value,
                    "previousStep" to currentStep.value,
                    "sessionId" to (DiditSdk.sessionStepData?.sessionId ?: ""),
                ),
            )
        }
        _currentApiStep.value = nextStep
        updateFeatureIndex(nextStep)

        if (SdkLogger.isEnabled()) {
            Log.i("DiditSDK", "[Coordinator] Step complete, next step: $nextStep")
        }

        val sessionData = DiditSdk.sessionStepData

        // Check for KYB AWAITING_USER status - show KYB Key People screen instead of completion
        if (sessionData?.status == SessionStatus.AWAITING_USER) {
            if (SdkLogger.isEnabled()) {
                Log.i("DiditSDK", "[Coordinator] Awaiting users after step completion, routing to KYB")
            }
            _flowState.value = FlowState.Step(SessionCurrentStep.KYB_KEY_PEOPLE, stepCounter++)
            return
        }

        // Backend-only steps are treated like FINISHED, because the user has nothing left to do on
        // them.
        if (nextStep == SessionCurrentStep.FINISHED || nextStep.isBackendOnly) {
            // All features completed, show completion
            sessionData?.let { _sessionStatus.value = it.status }
            _flowState.value = FlowState.Done
        } else {
            // Navigate to next step (check for transition)
            navigateToStepWithTransitionCheck(nextStep)
        }
    }

    /**
     * Navigate to step, checking if transition screen should be shown.
     */
    private fun navigateToStepWithTransitionCheck(step: SessionCurrentStep) {
        if (FeatureTrackingState.shouldShowTransitionScreen(step)) {
            val instanceNumber = FeatureTrackingState.getUpcomingInstanceNumber(step)
            if (SdkLogger.isEnabled()) {
                Log.i("DiditSDK", "[Coordinator] Showing transition screen for $step (instance $instanceNumber)")
            }
            // A Transition does not consume a stepCounter value; proceedFromTransition emits the
            // Step afterwards.
            _flowState.value = FlowState.Transition(step, instanceNumber)
        } else {
            _flowState.value = FlowState.Step(step, stepCounter++)
        }
    }

    /**
     * Called when user taps Continue on Transition screen.
     */
    fun proceedFromTransition(step: SessionCurrentStep) {
        // The transition is acknowledged before the Step is emitted.
        FeatureTrackingState.acknowledgeTransition(step)
        if (SdkLogger.isEnabled()) {
            Log.i("DiditSDK", "[Coordinator] Proceeding from transition to step: $step")
        }
        _flowState.value = FlowState.Step(step, stepCounter++)
    }

    /**
     * Called when user cancels the verification.
     */
    fun cancel() {
        val data = buildSessionData()
        if (SdkLogger.isEnabled()) {
            Log.i("DiditSDK", "[Coordinator] Verification cancelled")
        }
        _result.value = VerificationResult.Cancelled(data)
        _isComplete.value = true
    }

    /**
     * Called when verification completes successfully.
     */
    fun completeVerification(status: SessionStatus = SessionStatus.APPROVED) {
        // Only moves to Done; the result and isComplete are set later by finishWithSuccess or
        // finishWithError.
        _sessionStatus.value = status
        _flowState.value = FlowState.Done
    }

    /**
     * Shows an error screen.
     */
    fun showError(config: ErrorConfig) {
        if (SdkLogger.isEnabled()) {
            Log.e("DiditSDK", "[Coordinator] Showing error: ${config.title}")
        }
        _errorConfig.value = config
        _flowState.value = FlowState.Error
    }

    /**
     * Retry from error (go back to start).
     */
    fun retry() {
        if (SdkLogger.isEnabled()) {
            Log.i("DiditSDK", "[Coordinator] Retrying from error")
        }
        _errorConfig.value = null
        _flowState.value = FlowState.Start
    }

    /**
     * Finishes with success.
     */
    fun finishWithSuccess() {
        val data = buildSessionData()
        if (SdkLogger.isEnabled()) {
            Log.i("DiditSDK", "[Coordinator] Finishing with success: ${data.status}")
        }
        _result.value = VerificationResult.Completed(data)
        _isComplete.value = true
    }

    /**
     * Finishes with error.
     */
    fun finishWithError(error: VerificationError) {
        val data = buildSessionData()
        if (SdkLogger.isEnabled()) {
            Log.e("DiditSDK", "[Coordinator] Finishing with error: ${error.message}")
        }
        _result.value = VerificationResult.Failed(error, data)
        _isComplete.value = true
    }

    // Event handling - updates state based on SDK callbacks

    /**
     * Applies a next-step response to the session data and routes the flow.
     *
     * - Face-family processing after a face step: waits for the backend to settle
     *   (see [handleFaceFamilyProcessing]).
     * - FINISHED with AWAITING_USER: navigate to the KYB key people step.
     * - Backend-only / FINISHED: navigate to FlowState.Done (final results screen).
     * - User-facing steps: navigate to the next step (OCR, LIVENESS, etc.).
     */
    fun handleStepResponse(response: NextStepResponse) {
        val sessionData = DiditSdk.sessionStepData
        if (sessionData != null) {
            // The stored session data is updated before routing, so the status read when finishing
            // reflects this response. Without stored data the response is not applied, and only
            // its own status is used.
            DiditSdk.updateSessionStepData(response.applyTo(sessionData))
        }
        val nextStep = response.nextStepEnum
        val currentStep = _currentApiStep.value

        if (nextStep.isFaceFamilyProcessing && currentStep.isFaceStep) {
            handleFaceFamilyProcessing(nextStep)
            return
        }

        // Mark current feature as completed (increments instance counter), as handleStepComplete does
        FeatureTrackingState.incrementCompleted(currentStep)
        _currentApiStep.value = nextStep
        updateFeatureIndex(nextStep)

        val status = response.status?.let { SessionStatus.fromJsonValue(it) }
        if (SdkLogger.isEnabled()) {
            Log.i("DiditSDK", "[Coordinator] Step response, next step: $nextStep, status: $status")
        }

        // Check for KYB AWAITING_USER status - show KYB Key People screen instead of completion
        if (nextStep == SessionCurrentStep.FINISHED && status == SessionStatus.AWAITING_USER) {
            _flowState.value = FlowState.Step(SessionCurrentStep.KYB_KEY_PEOPLE, stepCounter++)
            return
        }

        if (nextStep == SessionCurrentStep.FINISHED || nextStep.isBackendOnly) {
            // All features completed, show completion. Prefer the stored session status,
            // then the response's status, then keep the current one.
            _sessionStatus.value = DiditSdk.sessionStepData?.status ?: status ?: _sessionStatus.value
            _flowState.value = FlowState.Done
        } else {
            // Navigate to next step (check for transition)
            navigateToStepWithTransitionCheck(nextStep)
        }
    }

    /**
     * Updates session status without changing flow state.
     */
    fun updateSessionStatus(status: SessionStatus) {
        _sessionStatus.value = status
    }

    /**
     * Handles KYB step changes (for multi-step KYB flows like registry, documents, etc.).
     * Updates the KYB step and feature index for proper progress tracking.
     */
    fun handleKybStepChanged(kybStep: SessionCurrentStep) {
        _currentApiStep.value = kybStep
        updateFeatureIndex(kybStep)

        // Clear processing state if it was waiting for this step
        if (_isBackendProcessing.value) {
            // Any shown overlay is cleared, whatever step it was waiting for.
            resetBackendProcessing()
        }

        if (SdkLogger.isEnabled()) {
            Log.i("DiditSDK", "[Coordinator] KYB step changed to: ${kybStep.value}")
        }
    }

    /** Forwards backend processing/idle signals from [sessionStatusMonitor]. */
    private fun startBackendMonitor() {
        sessionStatusMonitor.start { processing, step -> handleBackendProcessing(processing, step) }
    }

    /**
     * Handles backend processing/idle signals from [SessionStatusMonitor].
     *
     * Tracks the originating step in [backendProcessingStep]. An idle signal only clears
     * the overlay when it was started by such a signal and the idle signal has no step
     * or names the current step.
     */
    private fun handleBackendProcessing(processing: Boolean, step: String?) {
        // Only the first processing signal records its step and flow state and starts the
        // watchdog; repeated signals are ignored. An idle signal is ignored when
        // backendProcessingStep is null, which happens when the signal carried no step or the
        // overlay came from beginBackendTransition. That overlay then waits for a flow-state
        // change, a KYB step change or resetBackendProcessing.
        if (processing) {
            if (!_isBackendProcessing.value) {
                backendProcessingStep = step
                backendProcessingFlowState = _flowState.value
                _isBackendProcessing.value = true
                startBackendProcessingWatchdog()
            }
        } else if (_isBackendProcessing.value && backendProcessingStep != null) {
            // The step string from the monitor is compared with the enum's wire value, not the
            // enum itself.
            if (step == null || step == _currentApiStep.value.value) {
                resetBackendProcessing()
            }
        }
    }

    /**
     * Shows a blocking overlay while a face-family step is processed on the backend,
     * then waits for the backend to settle on a step and continues from it.
     */
    private fun handleFaceFamilyProcessing(nextStep: SessionCurrentStep) {
        _currentApiStep.value = nextStep
        updateFeatureIndex(nextStep)

        // Reset any stale overlay from before this transition started
        if (_isBackendProcessing.value) {
            resetBackendProcessing()
        }
        beginBackendTransition()

        if (SdkLogger.isEnabled()) {
            Log.i("DiditSDK", "[Coordinator] Face-family processing (${nextStep.value}), riding backend settle")
        }

        // Poll until the backend settles on a step, then continue from it.
        viewModelScope.launch {
            val settledStep = awaitSettledStep()
            handleStepComplete(settledStep)
        }
    }

    private suspend fun awaitSettledStep(): SessionCurrentStep {
        // Up to 30 attempts, each followed by a 1 s delay, so roughly 30 s plus fetch time. A null
        // fetch still uses up an attempt.
        repeat(30) {
            val step = StepRecovery.fetchCurrentStep("face_family_backend_settle")
            if (step != null) {
                // A final status ends the wait with FINISHED whatever step the backend reports.
                if (step.status.isFinal) {
                    return SessionCurrentStep.FINISHED
                }
                val s = step.currentStep
                if (s == SessionCurrentStep.FINISHED ||
                    (!s.isBackendOnly && !s.isFaceFamilyProcessing)
                ) {
                    return s
                }
            }
            delay(1000)
        }
        // Give up after 30 attempts and treat the session as finished
        return SessionCurrentStep.FINISHED
    }

    /**
     * Starts a safety-net watchdog that polls every 3s while the overlay is shown and
     * clears it once the backend reports a non-backend-only step that is the current
     * step or FINISHED.
     */
    private fun startBackendProcessingWatchdog() {
        // Cancelling the previous job keeps at most one watchdog running.
        backendProcessingWatchdog?.cancel()
        backendProcessingWatchdog = viewModelScope.launch {
            // The loop ends once the overlay is cleared; resetBackendProcessing also cancels this
            // job. A failed fetch skips the check for that round only.
            while (_isBackendProcessing.value) {
                delay(3000L)
                val session = StepRecovery.fetchCurrentStep(
                    "backend_processing_watchdog",
                ) ?: continue
                // For example, with current step KYB_DOCUMENTS, a backend step of KYB_DOCUMENTS or
                // FINISHED clears the overlay, while a backend-only step never does.
                val stepChanged = !session.currentStep.isBackendOnly &&
                    (session.currentStep == _currentApiStep.value || session.currentStep == SessionCurrentStep.FINISHED)
                if (stepChanged) {
                    resetBackendProcessing()
                }
            }
        }
    }

    /** Stops the session status monitor and cancels any in-progress backend processing. */
    private fun stopBackendMonitor() {
        sessionStatusMonitor.stop()
        resetBackendProcessing()
    }

    /** Clears backend processing state and cancels the watchdog job. */
    fun resetBackendProcessing() {
        // The job is cancelled before the flag is cleared, so the watchdog cannot poll again for
        // this overlay.
        backendProcessingWatchdog?.cancel()
        backendProcessingWatchdog = null
        backendProcessingStep = null
        backendProcessingFlowState = null
        _isBackendProcessing.value = false
    }

    /**
     * Shows the blocking overlay without a backend step to wait for. It is cleared
     * by a later flow-state change or [resetBackendProcessing].
     */
    fun beginBackendTransition() {
        // Does nothing if an overlay is already shown, and it starts no watchdog.
        if (_isBackendProcessing.value) return
        backendProcessingStep = null
        backendProcessingFlowState = _flowState.value
        _isBackendProcessing.value = true
    }

    /** Updates the current feature index based on the step type. */
    private fun updateFeatureIndex(step: SessionCurrentStep) {
        val feature = mapApiStepToFeature(step) ?: run {
            // Terminal step has no feature — advance past end to complete all
            if (step == SessionCurrentStep.FINISHED) {
                _currentFeatureIndex.value = _features.value.size
            }
            return
        }
        // A feature absent from the parsed list leaves the index unchanged.
        val index = _features.value.indexOf(feature)
        if (index >= 0) {
            _currentFeatureIndex.value = index
            if (SdkLogger.isEnabled()) {
                Log.d("DiditSDK", "[Coordinator] Feature index updated to $index (${feature.label})")
            }
        }
    }

    /** Maps a backend step to the corresponding UI feature type. */
    private fun mapApiStepToFeature(step: SessionCurrentStep): FeatureType? {
        return when (step) {
            SessionCurrentStep.OCR, SessionCurrentStep.OCR_BACK -> FeatureType.ID_VERIFICATION
            SessionCurrentStep.NFC -> FeatureType.NFC
            SessionCurrentStep.LIVENESS,
            SessionCurrentStep.FACE,
            SessionCurrentStep.FACE_MATCH,
            SessionCurrentStep.AGE_ESTIMATION -> FeatureType.LIVENESS
            SessionCurrentStep.PHONE, SessionCurrentStep.PHONE_VERIFICATION -> FeatureType.PHONE_VERIFICATION
            SessionCurrentStep.EMAIL, SessionCurrentStep.EMAIL_VERIFICATION -> FeatureType.EMAIL_VERIFICATION
            SessionCurrentStep.PROOF_OF_ADDRESS -> FeatureType.PROOF_OF_ADDRESS
            SessionCurrentStep.DOCUMENT_AI -> FeatureType.DOCUMENT_AI
            SessionCurrentStep.QUESTIONNAIRE -> FeatureType.QUESTIONNAIRE
            SessionCurrentStep.KYB_REGISTRY, SessionCurrentStep.KYB_COMPANY_AML -> FeatureType.KYB_REGISTRY
            SessionCurrentStep.KYB_DOCUMENTS -> FeatureType.KYB_DOCUMENTS
            SessionCurrentStep.KYB_KEY_PEOPLE -> FeatureType.KYB_KEY_PEOPLE
            SessionCurrentStep.FINISHED,
            SessionCurrentStep.IP_ANALYSIS,
            SessionCurrentStep.AML,
            SessionCurrentStep.DATABASE_VALIDATION,
            SessionCurrentStep.UNKNOWN -> null
        }
    }

    /** Returns true if the given feature is the current active feature. */
    fun isCurrentFeature(feature: FeatureType): Boolean {
        val index = _currentFeatureIndex.value
        // The bounds check is needed because the index may point past the list, and it is 0 for an
        // empty list.
        return index < _features.value.size && _features.value[index] == feature
    }

    /** Returns true if the given feature has been completed. */
    fun isFeatureCompleted(feature: FeatureType): Boolean {
        val index = _features.value.indexOf(feature)
        // Every feature before the current index counts as completed.
        return index >= 0 && index < _currentFeatureIndex.value
    }

    /**
     * Builds SessionData from current state.
     */
    private fun buildSessionData(): SessionData {
        // Only APPROVED and DECLINED map directly; every other status is reported as PENDING.
        val verificationStatus = when (_sessionStatus.value) {
            SessionStatus.APPROVED -> VerificationStatus.APPROVED
            SessionStatus.DECLINED -> VerificationStatus.DECLINED
            else -> VerificationStatus.PENDING
        }
        return SessionData(
            sessionId = DiditSdk.sessionStepData?.sessionId ?: "",
            status = verificationStatus,
        )
    }

    /** Returns the current progress as a fraction (0.0 to 1.0). */
    val progressPercentage: Float
        get() {
            val features = _features.value
            if (features.isEmpty()) return 0f
            // For example, with 4 features and index 1, progress is 1 × 0.25 + 0.125 = 0.375. The
            // last feature shows 0.875.
            val featureStep = 1f / features.size
            // Use 50% of each feature's weight as a visual progress indicator
            return (_currentFeatureIndex.value * featureStep) + (featureStep * 0.5f)
        }

    /**
     * Stops the monitor and any watchdog, and resets FeatureTrackingState so a new coordinator
     * starts from zero.
     */
    public override fun onCleared() {
        super.onCleared()
        if (SdkLogger.isEnabled()) {
            Log.d("DiditSDK", "[Coordinator] ViewModel cleared")
        }

        // Stop session status monitor
        stopBackendMonitor()

        // Clear all static state
        FeatureTrackingState.reset()
    }
}
