package me.didit.sdk.features.face

import android.graphics.Bitmap
import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import me.didit.sdk.DiditSdk
import me.didit.sdk.core.network.ApiConfig
import me.didit.sdk.core.network.StepRecovery
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.features.face.models.ActiveLivenessErrorCode
import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.session.LivenessMethod
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.models.session.SessionStepData

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Face step coordinator.
 *
 * Drives the intro and capture screens for passive liveness and the
 * active-liveness WebView flow (ACTIVE_3D / FLASHING), then hands the
 * next step to the host through the completion callbacks.
 */
class FaceCoordinator : ViewModel() {

    private val _currentScreen = MutableStateFlow(FaceScreen.INTRO)
    internal val currentScreen: StateFlow<FaceScreen> = _currentScreen.asStateFlow()

    private val _isActiveLivenessInProgress = MutableStateFlow(false)
    val isActiveLivenessInProgress: StateFlow<Boolean> = _isActiveLivenessInProgress.asStateFlow()

    private val _errorToastMessage = MutableStateFlow<String?>(null)
    val errorToastMessage: StateFlow<String?> = _errorToastMessage.asStateFlow()

    var livenessMethod: LivenessMethod = LivenessMethod.PASSIVE
        private set
    var capturedImage: Bitmap? = null
        private set
    var videoSegmentPaths: List<String> = emptyList()
        private set

    // Upload manager, created lazily; requires an initialized SDK
    internal val uploadManager: FaceUploadManager by lazy {
        // This throws on first access if the SDK has no application context. A lazy initializer
        // that throws is retried on the next access.
        FaceUploadManager(DiditSdk.applicationContext
            ?: throw IllegalStateException("DiditSdk not initialized"))
    }

    // Callback for face step completion
    private var onComplete: ((SessionCurrentStep) -> Unit)? = null

    // Callback for full NextStepResponse (used instead of onComplete when set)
    private var onResponse: ((NextStepResponse) -> Unit)? = null

    internal var onActiveLivenessTransition: (() -> Unit)? = null
    internal var onActiveLivenessReset: (() -> Unit)? = null

    private val _isWebViewReady = MutableStateFlow(false)
    val isWebViewReady: StateFlow<Boolean> = _isWebViewReady.asStateFlow()

    /**
     * Start face step with the liveness method from the session step data
     * (falls back to the SDK's stored step data, then to PASSIVE).
     */
    fun start(stepData: SessionStepData? = null) {
        // An explicit stepData argument wins over the SDK's stored data.
        val data = stepData ?: DiditSdk.sessionStepData

        // Missing step data or a missing method both fall back to PASSIVE.
        livenessMethod = data?.faceLivenessMethod ?: LivenessMethod.PASSIVE

        // Every start returns to INTRO, even if a capture screen was showing.
        _currentScreen.value = FaceScreen.INTRO

        if (SdkLogger.isEnabled()) {
            Log.i("DiditSDK", "[FaceCoordinator] Started: livenessMethod=${livenessMethod.value}")
        }
    }

    /**
     * Set callback for face step completion
     */
    fun setOnComplete(callback: (SessionCurrentStep) -> Unit) {
        onComplete = callback
    }

    /**
     * Set callback for full NextStepResponse completion
     */
    fun setOnResponse(callback: (NextStepResponse) -> Unit) {
        onResponse = callback
    }

    /**
     * Mark web view as ready
     */
    fun onWebViewReady() {
        _isWebViewReady.value = true
    }

    /**
     * Check if using active liveness
     */
    fun isActiveLiveness(): Boolean {
        return livenessMethod == LivenessMethod.ACTIVE_3D ||
                livenessMethod == LivenessMethod.FLASHING
    }

    /**
     * Proceed from intro screen to capture
     */
    fun proceedFromIntro() {
        _currentScreen.value = FaceScreen.CAPTURE
    }

    /**
     * Start active liveness and the watchdog that polls the session meanwhile
     */
    fun startActiveLiveness() {
        _isActiveLivenessInProgress.value = true
        // Readiness is reset so the UI waits for onWebViewReady from the newly loaded page rather
        // than a stale true.
        _isWebViewReady.value = false
        startActiveLivenessWatchdog()
    }

    /**
     * Set callback invoked when active liveness has to be reset
     */
    fun setOnActiveLivenessReset(callback: () -> Unit) {
        onActiveLivenessReset = callback
    }

    /**
     * Set callback invoked when the active-liveness flow hands off to the next step
     */
    fun setOnActiveLivenessTransition(callback: () -> Unit) {
        onActiveLivenessTransition = callback
    }

    /**
     * Build web URL for active liveness WebView: $webUrl/$lang/session/$token?client=didit-sdk
     */
    fun buildActiveLivenessURL(): String? {
        val token = DiditSdk.sessionToken
        // Without a session token no URL is built, and the caller receives null.
        if (token == null) {
            if (SdkLogger.isEnabled()) {
                Log.e("DiditSDK", "[FaceCoordinator] Cannot build active liveness URL - no session token")
            }
            return null
        }
        val lang = DiditSdk.getLanguageCode()
        // For example, language "en" and token "abc" give
        // "<webUrl>/en/session/abc?client=didit-sdk".
        return "${ApiConfig.webUrl}/$lang/session/$token?client=didit-sdk"
    }

    /**
     * Show a permission denied error toast
     */
    fun setPermissionDeniedError(message: String) {
        _errorToastMessage.value = message
    }

    /**
     * Clear error toast
     */
    fun clearErrorToast() {
        _errorToastMessage.value = null
    }

    /**
     * Go back to previous screen
     */
    fun goBack() {
        // Only CAPTURE has a previous screen. On INTRO this is a no-op.
        when (_currentScreen.value) {
            FaceScreen.CAPTURE -> {
                // Clearing first keeps a stale image or segment list from being reused after
                // returning to the intro.
                clearCapturedData()
                _currentScreen.value = FaceScreen.INTRO
            }
            else -> {
                // No action
            }
        }
    }

    /**
     * Store the captured face image
     * @param image Captured face image
     */
    fun didCaptureFace(image: Bitmap) {
        capturedImage = image
    }

    /**
     * Set video segments for active liveness
     * @param paths List of file paths to recorded video segments
     */
    fun setVideoSegments(paths: List<String>) {
        videoSegmentPaths = paths
    }

    /**
     * Called when upload completes successfully
     * @param nextStep Parsed next step from API response
     */
    fun handleUploadSuccess(nextStep: SessionCurrentStep) {
        complete(nextStep)
    }

    /**
     * Called when upload completes successfully — passes the full response when available
     */
    fun handleUploadSuccess(response: NextStepResponse) {
        complete(response)
    }

    /**
     * Handle active liveness cancellation: back to intro with a toast
     */
    fun handleActiveLivenessCancelled() {
        stopActiveLivenessWatchdog()
        _isActiveLivenessInProgress.value = false
        _errorToastMessage.value = "face_verification_cancelled"
        _currentScreen.value = FaceScreen.INTRO
    }

    /**
     * Handle active liveness completion
     * Revalidates the session and continues with its current step.
     */
    fun handleActiveLivenessComplete() {
        // Ignore when no active liveness is in progress
        if (!_isActiveLivenessInProgress.value) {
            return
        }

        // Stop the watchdog before clearing the flag so it cannot start its own recovery for the
        // same completion.
        stopActiveLivenessWatchdog()
        onActiveLivenessTransition?.invoke()
        // The flag is cleared before the fetch is launched, so a second completion call made while
        // the fetch runs returns at the guard above.
        _isActiveLivenessInProgress.value = false

        viewModelScope.launch {
            try {
                // Revalidate session to get current step
                val api = DiditSdk.apiService
                    ?: throw Exception("API not initialized")
                val lang = DiditSdk.getLanguageCode()

                val result = api.getSessionStep(lang)
                if (result.isSuccessful) {
                    val raw = result.body()
                    if (raw != null) {
                        val freshStepData = SessionStepData.from(raw)

                        // Update session data in DiditSdk
                        DiditSdk.updateSessionStepData(freshStepData)

                        // If the backend already finished the session, skip ahead
                        val nextStep = if (freshStepData.status.isFinal) {
                            if (SdkLogger.isEnabled()) {
                                Log.i("DiditSDK", "[FaceCoordinator] Session is ${freshStepData.status} after active liveness — finishing")
                            }
                            SessionCurrentStep.FINISHED
                        } else {
                            freshStepData.currentStep
                        }
                        complete(nextStep)
                    } else {
                        if (SdkLogger.isEnabled()) {
                            Log.e("DiditSDK", "[FaceCoordinator] Active liveness revalidation - empty response")
                        }
                        // The reset callback runs before the screen returns to INTRO, so the host
                        // tears down the active-liveness view first.
                        onActiveLivenessReset?.invoke()
                        _errorToastMessage.value = "Verification failed"
                        _currentScreen.value = FaceScreen.INTRO
                    }
                } else {
                    if (SdkLogger.isEnabled()) {
                        Log.e("DiditSDK", "[FaceCoordinator] Active liveness revalidation failed: ${result.code()}")
                    }
                    onActiveLivenessReset?.invoke()
                    _errorToastMessage.value = "Verification failed"
                    _currentScreen.value = FaceScreen.INTRO
                }
            } catch (e: Exception) {
                if (SdkLogger.isEnabled()) {
                    Log.e("DiditSDK", "[FaceCoordinator] Active liveness revalidation error: ${e.message}")
                }
                onActiveLivenessReset?.invoke()
                // The exception text is shown as is, including the "API not initialized" text
                // thrown above.
                _errorToastMessage.value = e.message ?: "Verification failed"
                _currentScreen.value = FaceScreen.INTRO
            }
        }
    }

    /**
     * Handle active liveness error
     *
     * Checks the session's current step first: if it already moved past the
     * face step, the error is treated as completion; if it sits on a
     * backend-only step, the watchdog waits for it to settle; otherwise
     * active liveness is reset and an error toast is shown.
     */
    fun handleActiveLivenessError(code: String, message: String?) {
        val errorCode = ActiveLivenessErrorCode.from(code)

        if (SdkLogger.isEnabled()) {
            Log.e("DiditSDK", "[FaceCoordinator] Active liveness error: ${errorCode.code} - ${message ?: "no message"}")
        }

        // The watchdog stays stopped during the lookup. Only the backend-only branch restarts it.
        stopActiveLivenessWatchdog()

        viewModelScope.launch {
            val liveStepData = StepRecovery.fetchCurrentStep("active-liveness error ${errorCode.code}")

            // A null fetch result falls through to the reset branch. In the first branch,
            // recoverActiveLiveness completes only if the in-progress flag is still set.
            if (liveStepData != null && sessionAdvancedPastFace(liveStepData)) {
                if (SdkLogger.isEnabled()) {
                    Log.i("DiditSDK", "[FaceCoordinator] Session already at ${liveStepData.currentStep.value}, treating stale active-liveness error as completion")
                }
                recoverActiveLiveness(liveStepData)
            } else if (liveStepData != null && liveStepData.currentStep.isBackendOnly) {
                if (SdkLogger.isEnabled()) {
                    Log.i("DiditSDK", "[FaceCoordinator] Session at backend step ${liveStepData.currentStep.value} after active-liveness error, waiting for it to settle")
                }
                // The in-progress flag is left set here because the restarted watchdog loop keeps
                // running only while it is true.
                onActiveLivenessTransition?.invoke()
                startActiveLivenessWatchdog()
            } else {
                onActiveLivenessReset?.invoke()
                _isActiveLivenessInProgress.value = false
                // The caller's message is shown when given, else a fixed fallback.
                _errorToastMessage.value = message ?: "Verification failed. Please try again."
                _currentScreen.value = FaceScreen.INTRO
            }
        }
    }

    /**
     * Continue to next step
     * @param nextStep The next step to navigate to (from API response)
     */
    fun handleUploadContinue(nextStep: SessionCurrentStep) {
        complete(nextStep)
    }

    /**
     * Completion handler for a full response: onResponse if set, else onComplete
     * with the parsed next step.
     */
    private fun complete(response: NextStepResponse) {
        if (SdkLogger.isEnabled()) {
            Log.i("DiditSDK", "[FaceCoordinator] Face step complete, next step: ${response.nextStepEnum}")
        }
        // onResponse takes precedence. The let block returns Unit, which is non-null, so
        // onComplete runs only when onResponse is unset.
        onResponse?.let { it(response) } ?: onComplete?.invoke(response.nextStepEnum)
    }

    private var activeLivenessWatchdogJob: Job? = null

    /**
     * End an in-progress active liveness and continue with the session's
     * current step (or FINISHED when the session status is final).
     */
    private fun recoverActiveLiveness(stepData: SessionStepData) {
        // This guard makes the watchdog, the error path and handleActiveLivenessComplete finish
        // the flow at most once. Whichever clears the flag first wins, and later callers return
        // without completing.
        if (!_isActiveLivenessInProgress.value) return
        stopActiveLivenessWatchdog()
        onActiveLivenessTransition?.invoke()
        _isActiveLivenessInProgress.value = false
        // Same rule as handleActiveLivenessComplete: a final status maps to FINISHED, otherwise
        // the session's own current step is used.
        complete(if (stepData.status.isFinal) SessionCurrentStep.FINISHED else stepData.currentStep)
    }

    private fun complete(stepName: SessionCurrentStep) {
        if (SdkLogger.isEnabled()) {
            Log.i("DiditSDK", "[FaceCoordinator] Face step complete, next step: $stepName")
        }
        // This overload calls only onComplete. A host that registered only onResponse gets no
        // callback from the step-name paths (upload by step, active-liveness recovery).
        onComplete?.invoke(stepName)
    }

    /**
     * True when the session status is final or its current step is known and
     * neither a face step nor a backend-only step.
     */
    private fun sessionAdvancedPastFace(stepData: SessionStepData): Boolean {
        // A final status wins over the step value, so a finished session counts as advanced even
        // if its step still names a face step.
        if (stepData.status.isFinal) return true
        val step = stepData.currentStep
        // UNKNOWN never counts as advanced, so a step that could not be parsed keeps the flow open
        // instead of ending it.
        return step != SessionCurrentStep.UNKNOWN && !step.isFaceStep && !step.isBackendOnly
    }

    /**
     * Poll the session every 3 seconds while active liveness is in progress and
     * recover once the session has advanced past the face step.
     */
    private fun startActiveLivenessWatchdog() {
        // Cancel any earlier loop first so only one watchdog polls at a time; both
        // startActiveLiveness and the backend-only error branch start it.
        activeLivenessWatchdogJob?.cancel()
        activeLivenessWatchdogJob = viewModelScope.launch {
            while (isActive && _isActiveLivenessInProgress.value) {
                delay(3000)
                // The flag is checked again after each 3000 ms sleep, because completion,
                // cancellation or an error may have ended the flow while the loop slept.
                if (!_isActiveLivenessInProgress.value) return@launch

                // A failed fetch does not stop the loop; it skips this round and polls again 3
                // seconds later for as long as active liveness stays in progress.
                val stepData = StepRecovery.fetchCurrentStep("active-liveness watchdog") ?: continue
                // Re-check before recovering: a slow fetch might have raced a real completion.
                if (!_isActiveLivenessInProgress.value) return@launch
                if (sessionAdvancedPastFace(stepData)) {
                    if (SdkLogger.isEnabled()) {
                        Log.i("DiditSDK", "[FaceCoordinator] Session advanced to ${stepData.currentStep.value} while the active-liveness webview was open, recovering")
                    }
                    recoverActiveLiveness(stepData)
                    return@launch
                }
            }
        }
    }

    private fun stopActiveLivenessWatchdog() {
        activeLivenessWatchdogJob?.cancel()
        activeLivenessWatchdogJob = null
    }

    /**
     * Update session step data from API response to keep currentStep in sync
     */
    private fun updateSessionFromResponse(response: NextStepResponse) {
        // With no stored step data there is nothing to merge into, so the response is ignored.
        val currentStepData = DiditSdk.sessionStepData ?: return
        DiditSdk.updateSessionStepData(response.applyTo(currentStepData))
    }

    /**
     * Clear captured image and video segments
     */
    fun clearCapturedData() {
        capturedImage = null
        videoSegmentPaths = emptyList()
    }

    /**
     * Clean up resources when coordinator is discarded
     */
    fun dispose() {
        // viewModelScope also cancels the watchdog when the ViewModel is cleared. This stops it
        // earlier for hosts that discard the coordinator sooner.
        stopActiveLivenessWatchdog()
    }
}
