/*
 * Drives the email verification step: the user enters an address or gets one pre-filled, requests
 * a one-time code, then submits it. State lives in private MutableStateFlows that are exposed
 * read-only. Each request runs on Dispatchers.IO inside a main-thread scope, and isLoading blocks
 * overlapping requests. sendCode has to report a sent code before verifyCode is useful, because
 * that is what sets the expected code length, shows the OTP input and starts a 60-second resend
 * countdown. Failures go through handlePostFailure, which either shows a localized message or
 * refreshes the session step and hands off through onComplete once the session has moved past
 * email.
 */
package me.didit.sdk.features.email

import android.util.Log

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import me.didit.sdk.DiditSdk
import me.didit.sdk.R
import me.didit.sdk.core.network.ApiClient
import me.didit.sdk.core.network.ApiException
import me.didit.sdk.core.network.EventService
import me.didit.sdk.core.network.StepRecovery
import me.didit.sdk.core.network.VerificationApi
import me.didit.sdk.core.utils.DeviceIdentifier
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.SessionEventComponent
import me.didit.sdk.models.SessionEventStep
import me.didit.sdk.models.session.SessionCurrentStep

/**
 * Coordinator for email verification step.
 * Uses StateFlow-based state management internally, publicly exposes
 * state as immutable StateFlow.
 */
internal class EmailCoordinator {

    // Callbacks
    var onComplete: ((SessionCurrentStep) -> Unit)? = null
    /**
     * When set, this receives the verify-check response and onComplete is skipped for that
     * success.
     */
    var onResponse: ((NextStepResponse) -> Unit)? = null

    // State
    private val _email = MutableStateFlow("")
    val email: StateFlow<String> = _email.asStateFlow()

    // Whether the email was pre-filled from session step data
    private val _isEmailPreFilled = MutableStateFlow(false)
    val isEmailPreFilled: StateFlow<Boolean> = _isEmailPreFilled.asStateFlow()

    private val _showOTPInput = MutableStateFlow(false)
    val showOTPInput: StateFlow<Boolean> = _showOTPInput.asStateFlow()

    /**
     * Expected code length; verifyCode rejects codes of any other length. It defaults to 6 and is
     * replaced by the server's codeSize after a send.
     */
    private val _codeSize = MutableStateFlow(6)
    val codeSize: StateFlow<Int> = _codeSize.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    /**
     * Seconds left before a resend is allowed; only startCountdownTimer changes it.
     */
    private val _countdown = MutableStateFlow(0)
    val countdown: StateFlow<Int> = _countdown.asStateFlow()

    private val _isResendAllowed = MutableStateFlow(true)
    val isResendAllowed: StateFlow<Boolean> = _isResendAllowed.asStateFlow()

    // Internal
    private val scope = CoroutineScope(Dispatchers.Main + Job())
    private var countdownJob: Job? = null

    fun start() {
        // Pre-fill email from session step data
        DiditSdk.sessionStepData?.email?.let { prefilledEmail ->
            if (prefilledEmail.isNotEmpty() && prefilledEmail.length > 4) {
                _email.value = prefilledEmail
                _isEmailPreFilled.value = true
                if (SdkLogger.isEnabled()) {
                    Log.i("DiditSDK", "[EmailCoordinator] Pre-filled email from session")
                }
            }
        }
    }

    /**
     * Cancels the countdown and any in-flight send or verify coroutine; flows keep their last
     * values.
     */
    fun cleanup() {
        countdownJob?.cancel()
        scope.coroutineContext.cancelChildren()
    }

    /**
     * Typing clears any visible error so a stale message does not stay next to edited input.
     */
    fun updateEmail(email: String) {
        _email.value = email
        _errorMessage.value = null
    }

    fun dismissError() {
        _errorMessage.value = null
    }

    fun isValidEmail(): Boolean =
        _email.value.matches(Regex("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,64}"))

    fun sendCode(isResend: Boolean = false) {
        // The isLoading check drops taps while a request is in flight; validity is not checked
        // here.
        if (_email.value.isEmpty() || _isLoading.value) return

        scope.launch {
            _isLoading.value = true
            _errorMessage.value = null

            EventService.buttonClicked(
                component = if (isResend) SessionEventComponent.SECONDARY_BUTTON else SessionEventComponent.PRIMARY_BUTTON,
                step = SessionEventStep.EMAIL_ENTER_CODE,
                buttonText = if (isResend) "Resend" else "Send code"
            )

            // Without a token the coroutine stops with a plain "Session expired" message and never
            // reaches the network.
            val sessionToken = ApiClient.getSessionToken() ?: run {
                _errorMessage.value = "Session expired"
                _isLoading.value = false
                return@launch
            }

            // Without an application context the request is abandoned after clearing loading, and
            // no error is shown.
            val context = DiditSdk.applicationContext ?: run {
                _isLoading.value = false
                return@launch
            }
            val deviceId = DeviceIdentifier.getDeviceId(context)
            val languageCode = DiditSdk.getLanguageCode()

            val result = withContext(Dispatchers.IO) {
                VerificationApi.emailVerify(
                    sessionToken = sessionToken,
                    email = _email.value,
                    locale = languageCode,
                    deviceId = deviceId
                )
            }

            // A success whose isCodeSent is false means the address needs no code; the flow then
            // moves on only if nextStep maps to a known step.
            result.onSuccess { response ->
                if (response.isCodeSent) {
                    // The server may omit codeSize, in which case the length falls back to 6.
                    _codeSize.value = response.codeSize ?: 6
                    _showOTPInput.value = true
                    startCountdownTimer()

                    if (SdkLogger.isEnabled()) {
                        Log.i("DiditSDK", "[EmailCoordinator] Code sent, codeSize=${_codeSize.value}")
                    }
                } else {
                    // Already verified - complete immediately
                    val nextStep = response.nextStep?.let { SessionCurrentStep.from(it) }
                    if (nextStep != null) {
                        if (SdkLogger.isEnabled()) {
                            Log.i("DiditSDK", "[EmailCoordinator] Already verified, next step: $nextStep")
                        }
                        onComplete?.invoke(nextStep)
                    }
                }
            }
            result.onFailure { error ->
                handlePostFailure(error, "email_verify")
            }
            // Runs after both outcomes, so loading clears even when a handler has already
            // completed the step.
            _isLoading.value = false
        }
    }

    fun resendCode() {
        sendCode(isResend = true)
    }

    fun verifyCode(code: String) {
        // A partial or overlong code is ignored silently, so the UI can call this on every
        // keystroke.
        if (code.length != _codeSize.value || _isLoading.value) return

        scope.launch {
            _isLoading.value = true
            _errorMessage.value = null

            EventService.buttonClicked(
                component = SessionEventComponent.PRIMARY_BUTTON,
                step = SessionEventStep.EMAIL_VERIFY_CODE,
                buttonText = "Verify"
            )

            val sessionToken = ApiClient.getSessionToken() ?: run {
                _errorMessage.value = "Session expired"
                _isLoading.value = false
                return@launch
            }

            val context = DiditSdk.applicationContext ?: run {
                _isLoading.value = false
                return@launch
            }
            val deviceId = DeviceIdentifier.getDeviceId(context)
            val languageCode = DiditSdk.getLanguageCode()

            val result = withContext(Dispatchers.IO) {
                VerificationApi.emailVerifyCheck(
                    sessionToken = sessionToken,
                    email = _email.value,
                    code = code,
                    locale = languageCode,
                    deviceId = deviceId
                )
            }

            result.onSuccess { response ->
                val nextStep = response.nextStepEnum
                if (SdkLogger.isEnabled()) {
                    Log.i("DiditSDK", "[EmailCoordinator] Code verified, next step: $nextStep")
                }
                // Stops the resend timer so it no longer ticks after the step is finished.
                countdownJob?.cancel()
                // invoke returns Unit, which is non-null, so onComplete runs only when onResponse
                // is unset.
                onResponse?.invoke(response) ?: onComplete?.invoke(nextStep)
            }
            // Failures are shown only while the OTP input is visible; after goBackToInput they are
            // dropped.
            result.onFailure { error ->
                if (_showOTPInput.value) {
                    handlePostFailure(error, "email_verify_check")
                }
            }
            _isLoading.value = false
        }
    }

    /**
     * Returns to address entry without stopping the countdown, so a resend may still be blocked.
     */
    fun goBackToInput() {
        _showOTPInput.value = false
        _errorMessage.value = null
    }

    /** Start the resend countdown timer after a code was sent */
    private fun startCountdownTimer(seconds: Int = 60) {
        _countdown.value = seconds
        _isResendAllowed.value = false

        // Cancelling first keeps a resend from running two timers that would each decrement the
        // count.
        countdownJob?.cancel()
        countdownJob = scope.launch {
            // Counts down one second per loop; from 60 it reaches 0 after about 60 seconds and
            // then re-enables resend.
            while (_countdown.value > 0) {
                delay(1000)
                _countdown.value = _countdown.value - 1
            }
            _isResendAllowed.value = true
        }
    }

    /** Formatted countdown string: "MM:SS" */
    fun formattedCountdown(): String {
        // Integer split into minutes and seconds; for example 75 becomes "01:15" and 60 becomes
        // "01:00".
        val minutes = _countdown.value / 60
        val secs = _countdown.value % 60
        return "%02d:%02d".format(minutes, secs)
    }

    // Localized error message mapping

    private fun handleError(error: Throwable) {
        val ctx = DiditSdk.applicationContext
        // The branches are checked in order against the lowercased message, so a 400 saying
        // "invalid or expired" maps to the invalid-email text, not code-expired.
        val message = when (error) {
            is ApiException -> {
                when {
                    error.isForbidden ->
                        ctx?.getString(R.string.verification_error_session_expired) ?: "Session expired"
                    error.message?.lowercase()?.contains("invalid") == true ->
                        ctx?.getString(R.string.email_error_invalid) ?: "Invalid email"
                    error.message?.lowercase()?.contains("undeliverable") == true ->
                        ctx?.getString(R.string.email_error_undeliverable) ?: "Email undeliverable"
                    error.message?.lowercase()?.contains("expired") == true ->
                        ctx?.getString(R.string.email_error_code_expired) ?: "Code expired"
                    // A 400 that matches none of the keywords is treated as a wrong code.
                    error.statusCode == 400 ->
                        ctx?.getString(R.string.email_error_code_invalid) ?: "Invalid code"
                    else -> error.message
                }
            }
            else -> error.message ?: (ctx?.getString(R.string.error_unknown) ?: "Unknown error")
        }
        _errorMessage.value = message
    }

    private suspend fun handlePostFailure(error: Throwable, source: String) {
        // Errors that StepRecovery does not consider recoverable are shown to the user right away.
        if (!StepRecovery.shouldRecoverAfterPostFailure(error)) {
            handleError(error)
            return
        }
        // Suspends until the session's current step is fetched; source names the request that
        // failed.
        val resolution = StepRecovery.refreshCurrentStepUntilSuccess(source)
        val currentStep = resolution.currentStep
        // If the session is still on an email step, the original error stays relevant and is
        // shown.
        if (
            currentStep == SessionCurrentStep.EMAIL ||
            currentStep == SessionCurrentStep.EMAIL_VERIFICATION
        ) {
            handleError(error)
            return
        }
        // The session has moved on, so the timer is stopped and the caller is sent to the
        // refreshed step.
        countdownJob?.cancel()
        onComplete?.invoke(currentStep)
    }
}
