/*
 * Runs a phone-number verification screen, keeping all of its UI state in StateFlows that the UI
 * observes. start() sets the country, any prefilled number and the channel list from the session
 * data, while a background geolocation lookup may also change the country. sendCode posts the
 * number and the preferred channel. When a code is sent, it shows the OTP input and starts a
 * 60-second resend countdown, storing the start time in shared preferences so a later start() can
 * resume it. verifyCode checks the OTP and passes the result to onResponse or onComplete, and
 * failures go through handlePostFailure, which may refresh the session step and leave the phone
 * flow. Every coroutine runs in one Main-dispatched scope, and cleanup() cancels its children
 * without closing the scope.
 */
package me.didit.sdk.features.phone

import android.content.Context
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
import me.didit.sdk.R as AppResources
import me.didit.sdk.DiditSdk
import me.didit.sdk.core.network.ApiClient
import me.didit.sdk.core.network.ApiException
import me.didit.sdk.core.network.EventService
import me.didit.sdk.core.network.StepRecovery
import me.didit.sdk.core.network.VerificationApi
import me.didit.sdk.core.utils.CountryUtils
import me.didit.sdk.core.utils.DeviceIdentifier
import me.didit.sdk.core.utils.GeolocationManager
import me.didit.sdk.core.utils.PhoneValidator
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.SessionEventComponent
import me.didit.sdk.models.SessionEventStep
import me.didit.sdk.models.session.PhoneAllowedChannels
import me.didit.sdk.models.session.PhoneChannel
import me.didit.sdk.models.session.SessionCurrentStep

/**
 * Coordinator managing the phone verification flow.
 * Handles phone input, country selection, channel selection, and OTP verification.
 */
class PhoneCoordinator {

    companion object {
        /**
         * Key for the epoch-millisecond time of the last sent code in the "didit_sdk_phone"
         * preferences file; restoreCountdown reads it back.
         */
        private const val PREFS_KEY_LAST_SEND_TIME = "lastSendPhoneCodeAt"
        /**
         * Length of the resend lock in seconds; both a new countdown and the time left after a
         * restore are measured against it.
         */
        private const val RESEND_DURATION = 60 // seconds
    }

    // Phone Number
    private val _phoneNumber = MutableStateFlow("")
    val phoneNumber: StateFlow<String> = _phoneNumber.asStateFlow()

    // Country
    private val _countryCallingCode = MutableStateFlow("1")
    /**
     * Starts as "1" with alpha-2 "US" until a prefilled number, a detected country or a user
     * choice replaces them.
     */
    val countryCallingCode: StateFlow<String> = _countryCallingCode.asStateFlow()

    private val _countryAlpha2Code = MutableStateFlow("US")
    val countryAlpha2Code: StateFlow<String> = _countryAlpha2Code.asStateFlow()

    /**
     * Set once the user picks a country and never reset, so a geolocation result that arrives
     * later in start() cannot override the choice.
     */
    private var userSelectedCountry = false

    // Channel
    private val _selectedChannel = MutableStateFlow(PhoneChannel.SMS)
    val selectedChannel: StateFlow<PhoneChannel> = _selectedChannel.asStateFlow()

    /**
     * Replaced during start() by updateAvailableChannels, so this single-SMS default only shows
     * before start() runs.
     */
    private val _availableChannels = MutableStateFlow<List<PhoneChannel>>(listOf(PhoneChannel.SMS))
    val availableChannels: StateFlow<List<PhoneChannel>> = _availableChannels.asStateFlow()

    // OTP
    private val _showOTPInput = MutableStateFlow(false)
    val showOTPInput: StateFlow<Boolean> = _showOTPInput.asStateFlow()

    /**
     * Expected OTP length: verifyCode ignores codes of any other length, and sendCode takes it
     * from response.codeSize, falling back to 6.
     */
    private val _codeSize = MutableStateFlow(6)
    val codeSize: StateFlow<Int> = _codeSize.asStateFlow()

    /**
     * Incremented at the start of each send or resend, before the request, so failed attempts are
     * counted too.
     */
    private val _sendAttempt = MutableStateFlow(0)
    val sendAttempt: StateFlow<Int> = _sendAttempt.asStateFlow()

    // Loading states
    private val _isSendingCode = MutableStateFlow(false)
    val isSendingCode: StateFlow<Boolean> = _isSendingCode.asStateFlow()

    private val _isVerifyingCode = MutableStateFlow(false)
    val isVerifyingCode: StateFlow<Boolean> = _isVerifyingCode.asStateFlow()

    // Error
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    // Countdown
    private val _countdown = MutableStateFlow(0)
    val countdown: StateFlow<Int> = _countdown.asStateFlow()

    private val _canResend = MutableStateFlow(true)
    val canResend: StateFlow<Boolean> = _canResend.asStateFlow()

    // Pre-filled from session
    private val _isPhonePreFilled = MutableStateFlow(false)
    val isPhonePreFilled: StateFlow<Boolean> = _isPhonePreFilled.asStateFlow()

    /**
     * Held so that a new timer cancels the previous one, and so that a verified code or a step
     * change stops the ticking.
     */
    private var countdownJob: Job? = null
    /**
     * State writes and callbacks happen on the Main dispatcher; network calls switch to IO
     * explicitly.
     */
    private val scope = CoroutineScope(Dispatchers.Main + Job())

    // Completion
    var onComplete: ((SessionCurrentStep) -> Unit)? = null
    
    // Callback receiving the verify response; takes precedence over onComplete
    var onResponse: ((NextStepResponse) -> Unit)? = null

    /**
     * Initialize the coordinator with session data
     */
    fun start() {
        // If there is no session data, allowedChannels is null and the fallback WhatsApp/SMS
        // channel list is used.
        val sessionData = DiditSdk.sessionStepData
        val allowedChannels = sessionData?.phoneAllowedChannels

        if (SdkLogger.isEnabled()) {
            Log.i("DiditSDK", "[PhoneCoordinator] start() - sessionData: ${sessionData != null}, phoneAllowedChannels: ${allowedChannels != null}, countryCount: ${allowedChannels?.countryCount ?: 0}")
        }

        // Auto-detect country via geolocation
        scope.launch {
            // The lookup finishes after the synchronous prefill and channel setup below. A
            // prefilled or typed number, or a country the user picked, therefore causes the
            // detected country to be dropped.
            val detectedAlpha2 = withContext(Dispatchers.IO) {
                GeolocationManager.detectCountry()
            }
            if (detectedAlpha2 != null && !userSelectedCountry && _phoneNumber.value.isEmpty()) {
                val cc = detectedAlpha2.uppercase()
                // When the session limits countries, a detected country outside the allowed list
                // is ignored; with no limits, any detected country is applied.
                if (allowedChannels == null || allowedChannels.isCountryAllowed(cc)) {
                    applyCountry(cc, allowedChannels)
                }
            }
        }

        // Pre-fill phone if available
        val prefilledPhone = sessionData?.phoneNumber
        // Parsing runs before the general channel update, so the channel list also reflects the
        // parsed country.
        if (!prefilledPhone.isNullOrEmpty()) {
            parsePrefilledPhone(prefilledPhone, allowedChannels)
        }

        // Update available channels
        updateAvailableChannels(allowedChannels)

        // Restore countdown if needed
        restoreCountdown()
    }

    /**
     * Update phone number input
     */
    fun updatePhoneNumber(phone: String) {
        // Clearing the error on each edit removes a stale message as soon as the user types.
        _phoneNumber.value = phone
        _errorMessage.value = null
    }

    /**
     * Select a different country
     */
    fun selectCountry(alpha2: String) {
        userSelectedCountry = true
        val sessionData = DiditSdk.sessionStepData
        val allowedChannels = sessionData?.phoneAllowedChannels

        // Reads the session data again at call time instead of keeping the value from start().
        applyCountry(alpha2, allowedChannels)
    }

    /**
     * Select communication channel
     */
    fun selectChannel(channel: PhoneChannel) {
        _selectedChannel.value = channel
    }

    /**
     * Check if current phone number is valid
     */
    fun isValidPhone(): Boolean {
        return PhoneValidator.validate(_phoneNumber.value, _countryCallingCode.value)
    }

    /**
     * Send verification code
     */
    fun sendCode(isResend: Boolean = false) {
        // An empty number or a send already in progress makes the call do nothing.
        if (_phoneNumber.value.isEmpty()) return
        if (_isSendingCode.value) return

        scope.launch {
            _isSendingCode.value = true
            _errorMessage.value = null
            // Counted before any early return, so attempts that stop on a missing token are
            // counted as well.
            _sendAttempt.value++

            EventService.buttonClicked(
                component = if (isResend) SessionEventComponent.SECONDARY_BUTTON else SessionEventComponent.PRIMARY_BUTTON,
                step = SessionEventStep.PHONE_ENTER_CODE,
                buttonText = if (isResend) "Resend" else "Send code"
            )

            val sessionToken = ApiClient.getSessionToken()
            // With no session token, no request is made and a fixed English message is shown.
            if (sessionToken == null) {
                _errorMessage.value = "Session expired"
                _isSendingCode.value = false
                return@launch
            }

            // Without an application context no device id can be obtained, so the send stops
            // without showing an error.
            val ctx = DiditSdk.applicationContext ?: run {
                _isSendingCode.value = false
                return@launch
            }
            val deviceId = DeviceIdentifier.getDeviceId(ctx)
            val languageCode = DiditSdk.getLanguageCode()
            // Joins the national number and the calling code into the single number string sent to
            // the API.
            val fullPhoneNumber = PhoneValidator.formatForAPI(
                _phoneNumber.value, _countryCallingCode.value
            )

            // The request runs on IO, and the coroutine resumes on Main to apply the result.
            val result = withContext(Dispatchers.IO) {
                VerificationApi.phoneVerify(
                    sessionToken = sessionToken,
                    phoneNumber = fullPhoneNumber,
                    locale = languageCode,
                    preferredChannel = _selectedChannel.value.value,
                    deviceId = deviceId
                )
            }

            // A success either means a code was sent (show the OTP input and lock resend) or
            // carries nextStep for an already-verified number, which skips the screen through
            // onComplete; in any other case only the loading flag changes.
            result.onSuccess { response ->
                if (response.isCodeSent) {
                    _codeSize.value = response.codeSize ?: 6
                    _showOTPInput.value = true
                    startCountdownTimer()
                    // Saved so that a later start() can resume the lock: for example, a timestamp
                    // 20 s old gives 60 − 20 = 40 s remaining.
                    saveCountdownTimestamp()

                    if (SdkLogger.isEnabled()) {
                        Log.i("DiditSDK", "[PhoneCoordinator] Code sent via ${_selectedChannel.value.displayName}, codeSize=${_codeSize.value}")
                    }
                } else if (response.nextStep != null) {
                    // Already verified
                    val step = SessionCurrentStep.from(response.nextStep)
                    if (SdkLogger.isEnabled()) {
                        Log.i("DiditSDK", "[PhoneCoordinator] Already verified, next step: $step")
                    }
                    onComplete?.invoke(step)
                }
            }

            // handlePostFailure suspends while it refreshes the session step, so isSendingCode
            // stays true until recovery finishes.
            result.onFailure { error ->
                handlePostFailure(error, "phone_verify")
            }

            _isSendingCode.value = false
        }
    }

    /**
     * Verify OTP code
     */
    fun verifyCode(code: String) {
        // Codes shorter or longer than codeSize are ignored, so the UI can call this on every
        // digit and only a complete code sends a request.
        if (code.length != _codeSize.value) return
        if (_isVerifyingCode.value) return

        scope.launch {
            _isVerifyingCode.value = true
            _errorMessage.value = null

            EventService.buttonClicked(
                component = SessionEventComponent.PRIMARY_BUTTON,
                step = SessionEventStep.PHONE_VERIFY_CODE,
                buttonText = "Verify"
            )

            val sessionToken = ApiClient.getSessionToken()
            if (sessionToken == null) {
                _errorMessage.value = "Session expired"
                _isVerifyingCode.value = false
                return@launch
            }

            val ctx = DiditSdk.applicationContext ?: run {
                _isVerifyingCode.value = false
                return@launch
            }
            val deviceId = DeviceIdentifier.getDeviceId(ctx)
            val languageCode = DiditSdk.getLanguageCode()
            val fullPhoneNumber = PhoneValidator.formatForAPI(
                _phoneNumber.value, _countryCallingCode.value
            )

            // The check uses the number as currently entered, so it must match the number the code
            // was sent to.
            val result = withContext(Dispatchers.IO) {
                VerificationApi.phoneVerifyCheck(
                    sessionToken = sessionToken,
                    phoneNumber = fullPhoneNumber,
                    code = code,
                    locale = languageCode,
                    deviceId = deviceId
                )
            }

            result.onSuccess { response ->
                val nextStep = response.nextStepEnum
                if (SdkLogger.isEnabled()) {
                    Log.i("DiditSDK", "[PhoneCoordinator] Code verified, next step: $nextStep")
                }
                // A verified code ends the resend lock: removing the timestamp stops a later
                // start() from restoring a countdown, and cancelling the job stops the ticking.
                clearCountdownTimestamp()
                countdownJob?.cancel()
                
                // Only one callback fires: when onResponse is set it receives the whole response
                // and onComplete is skipped.
                if (onResponse != null) {
                    onResponse?.invoke(response)
                } else {
                    onComplete?.invoke(nextStep)
                }
            }

            result.onFailure { error ->
                if (_showOTPInput.value) {
                    handlePostFailure(error, "phone_verify_check")
                }
            }

            _isVerifyingCode.value = false
        }
    }

    /**
     * Go back to phone input
     */
    fun goBackToInput() {
        // The countdown keeps running, so canResend still reflects the lock from the last send.
        _showOTPInput.value = false
        _errorMessage.value = null
    }

    /**
     * Resend code (sendCode flagged as a resend)
     */
    fun resendCode() {
        sendCode(isResend = true)
    }

    /**
     * Clean up resources
     */
    fun cleanup() {
        countdownJob?.cancel()
        // Cancels every coroutine the scope launched, including countdownJob, but keeps the scope
        // alive so the coordinator can be started again.
        scope.coroutineContext.cancelChildren()
        // Reset here because cancelled sends and verifies never reach their own final flag resets.
        _isSendingCode.value = false
        _isVerifyingCode.value = false
    }

    /**
     * Format the phone number for display
     */
    fun formatPhoneForDisplay(): String = PhoneValidator.formatForDisplay(_phoneNumber.value, _countryCallingCode.value)

    /**
     * Format the countdown timer as MM:SS
     */
    fun formattedCountdown(): String {
        // For example, 75 seconds gives 1 and 15, formatted as "01:15", and 45 gives "00:45";
        // formatting uses the default locale.
        val minutes = _countdown.value / 60
        val seconds = _countdown.value % 60
        return String.format("%02d:%02d", minutes, seconds)
    }

    /**
     * Set the error message for the given error; forbidden API errors show a session-expired message
     */
    private fun handleError(error: Throwable) {
        val ctx = DiditSdk.applicationContext
        val msg = when (error) {
            is ApiException -> {
                // A forbidden response is treated as an expired session and shown with the
                // localized string, or in English when there is no context.
                if (error.isForbidden) {
                    ctx?.getString(AppResources.string.verification_error_session_expired) ?: "Session expired"
                } else {
                    error.message
                }
            }
            else -> error.message ?: ctx?.getString(AppResources.string.error_unknown) ?: "Unknown error"
        }
        _errorMessage.value = msg
    }

    /**
     * After a failed POST, re-reads the session's current step when recovery applies and
     * resumes that step if it is no longer a phone step; otherwise shows the error.
     */
    private suspend fun handlePostFailure(error: Throwable, reason: String) {
        // Errors that StepRecovery does not classify as recoverable are shown directly, with no
        // step refresh.
        if (!StepRecovery.shouldRecoverAfterPostFailure(error)) {
            handleError(error)
            return
        }

        // Suspends until a refresh of the current step succeeds; reason is "phone_verify" or
        // "phone_verify_check".
        val step = StepRecovery.refreshCurrentStepUntilSuccess(reason).currentStep

        // If the session is still on a phone step, the failure belongs to this screen and is shown
        // to the user.
        if (step == SessionCurrentStep.PHONE || step == SessionCurrentStep.PHONE_VERIFICATION) {
            handleError(error)
            return
        }

        // Otherwise the session has moved on: the resend lock is dropped and the new step goes to
        // onComplete, even when onResponse is set.
        clearCountdownTimestamp()
        countdownJob?.cancel()
        onComplete?.invoke(step)
    }

    /**
     * Dismiss the current error state
     */
    fun dismissError() {
        _errorMessage.value = null
    }

    // ---------- Private Helpers ----------

    private fun parsePrefilledPhone(phone: String, allowedChannels: PhoneAllowedChannels?) {
        // Only numbers in international form with a leading "+" are parsed; any other form keeps
        // the defaults and leaves isPhonePreFilled false.
        if (phone.startsWith("+")) {
            val withoutPlus = phone.substring(1)
            // Tries calling-code prefixes of 1, 2 and then 3 digits and keeps the first one
            // CountryUtils maps to a country. For example, for "+4479…", if "4" does not map and
            // "44" does, the national part becomes "79…".
            for (length in 1..3) {
                // Strictly greater, so at least one digit always remains for the national part.
                if (withoutPlus.length > length) {
                    val callingCodePart = withoutPlus.substring(0, length)
                    val nationalPart = withoutPlus.substring(length)
                    val alpha2 = CountryUtils.callingCodeToAlpha2(callingCodePart)
                    if (alpha2 != null) {
                        _countryCallingCode.value = callingCodePart
                        _countryAlpha2Code.value = alpha2
                        _phoneNumber.value = nationalPart
                        _isPhonePreFilled.value = true
                        updateAvailableChannels(allowedChannels)

                        if (SdkLogger.isEnabled()) {
                            Log.i("DiditSDK", "[PhoneCoordinator] Pre-filled phone: +$callingCodePart $nationalPart")
                        }
                        break
                    }
                }
            }
        }
    }

    /**
     * Applies the country and keeps `countryAlpha2Code`, `countryCallingCode`,
     * and `availableChannels` consistent. Pass the session's `allowedChannels`
     * (or null if none) so the channel list reflects the country.
     */
    private fun applyCountry(alpha2: String, allowedChannels: PhoneAllowedChannels?) {
        _countryAlpha2Code.value = alpha2
        // If the alpha-2 code has no known calling code, the calling code falls back to "1" while
        // the alpha-2 value stays as given.
        _countryCallingCode.value = CountryUtils.alpha2ToCallingCode(alpha2) ?: "1"
        updateAvailableChannels(allowedChannels)
    }

    private fun updateAvailableChannels(allowedChannels: PhoneAllowedChannels?) {
        if (allowedChannels != null) {
            // With session rules, both the list and the default channel come from those rules for
            // the current country.
            _availableChannels.value = allowedChannels.channels(_countryAlpha2Code.value)
            _selectedChannel.value = allowedChannels.defaultChannel(_countryAlpha2Code.value)
        } else {
            // With no rules, WhatsApp and SMS are offered and WhatsApp is preselected.
            _availableChannels.value = listOf(PhoneChannel.WHATSAPP, PhoneChannel.SMS)
            _selectedChannel.value = PhoneChannel.WHATSAPP
        }

        // Ensure selected channel is valid
        if (_selectedChannel.value !in _availableChannels.value) {
            // If the default channel is not in the list, the first listed channel is selected, or
            // SMS when the list is empty.
            _selectedChannel.value = _availableChannels.value.firstOrNull() ?: PhoneChannel.SMS
        }
    }

    /**
     * Resumes the resend lock across coordinator instances, counting elapsed time in whole
     * seconds. For example, 61 s elapsed gives 60 − 61 = −1, so no timer starts and canResend
     * stays true. The stored timestamp is kept, and any exception is ignored.
     */
    private fun restoreCountdown() {
        try {
            val ctx = DiditSdk.applicationContext ?: return
            val prefs = ctx.getSharedPreferences("didit_sdk_phone", Context.MODE_PRIVATE)
            val lastTime = prefs.getLong(PREFS_KEY_LAST_SEND_TIME, 0)
            if (lastTime > 0) {
                val elapsed = ((System.currentTimeMillis() - lastTime) / 1000).toInt()
                val remaining = RESEND_DURATION - elapsed
                if (remaining > 0) {
                    startCountdownTimer(remaining)
                }
            }
        } catch (_: Exception) {}
    }

    /**
     * Called only after a code is sent; apply() writes the value asynchronously.
     */
    private fun saveCountdownTimestamp() {
        try {
            val ctx = DiditSdk.applicationContext ?: return
            val prefs = ctx.getSharedPreferences("didit_sdk_phone", Context.MODE_PRIVATE)
            prefs.edit().putLong(PREFS_KEY_LAST_SEND_TIME, System.currentTimeMillis()).apply()
        } catch (_: Exception) {}
    }

    /**
     * Called after a verified code or a recovery to another step, so a later start() does not lock
     * resend.
     */
    private fun clearCountdownTimestamp() {
        try {
            val ctx = DiditSdk.applicationContext ?: return
            val prefs = ctx.getSharedPreferences("didit_sdk_phone", Context.MODE_PRIVATE)
            prefs.edit().remove(PREFS_KEY_LAST_SEND_TIME).apply()
        } catch (_: Exception) {}
    }

    /**
     * canResend turns false before the job runs, so the UI locks at once. Cancelling the old job
     * prevents two loops from counting down the same value. If the job is cancelled, canResend
     * stays false.
     */
    private fun startCountdownTimer(fromSeconds: Int = RESEND_DURATION) {
        _countdown.value = fromSeconds
        _canResend.value = false
        countdownJob?.cancel()
        countdownJob = scope.launch {
            while (_countdown.value > 0) {
                delay(1000)
                _countdown.value = _countdown.value - 1
            }
            _canResend.value = true
        }
    }
}
