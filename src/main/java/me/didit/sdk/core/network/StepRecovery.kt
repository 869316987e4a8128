package me.didit.sdk.core.network

import android.util.Log

import kotlinx.coroutines.delay

import me.didit.sdk.DiditSdk
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.models.session.SessionStepData

/**
 * Recovers the session step from `GET current-step` and stores the result
 * via [DiditSdk.updateSessionStepData].
 */
internal object StepRecovery {

    /**
     * Fetches `current-step` once. Returns null when the call fails or the
     * body is empty, so callers can decide to retry.
     */
    suspend fun fetchCurrentStep(reason: String): SessionStepData? {
        return try {
            val api = DiditSdk.apiService
                ?: throw IllegalStateException("API service unavailable")
            val lang = DiditSdk.getLanguageCode()
            val response = api.getSessionStep(lang)
            if (!response.isSuccessful) {
                if (SdkLogger.isEnabled()) {
                    Log.w("VerifySDK", "[StepRecovery] current-step failed (${response.code()}) for $reason")
                }
                return null
            }
            val raw = response.body() ?: return null
            val step = SessionStepData.from(raw)
            // This updates the SDK's stored step before returning, so callers already see the new
            // state.
            DiditSdk.updateSessionStepData(step)
            if (SdkLogger.isEnabled()) {
                Log.i("VerifySDK", "[StepRecovery] Fetched current step=${step.currentStep.value}, reason=$reason")
            }
            step
        } catch (e: Exception) {
            if (SdkLogger.isEnabled()) {
                Log.e("VerifySDK", "[StepRecovery] current-step error for $reason: ${e.message}")
            }
            null
        }
    }

    /**
     * Suspends until `current-step` succeeds. The first retry waits 7s,
     * each later retry waits 2s longer.
     */
    suspend fun refreshCurrentStepUntilSuccess(reason: String): SessionStepData {
        var attempt = 1
        while (true) {
            val step = fetchCurrentStep(reason)
            if (step != null) return step
            // Waits 7s, 9s, 11s and so on. The loop has no cap and ends only on success or when
            // the coroutine is cancelled.
            delay(5000L + attempt * 2000L)
            attempt++
        }
    }

    /**
     * Whether a failed post should trigger `current-step` recovery.
     * Everything qualifies except an [ApiException] with a 4xx status.
     */
    fun shouldRecoverAfterPostFailure(error: Throwable): Boolean {
        if (error !is ApiException) return true
        // Example: 404 gives false, while 503, 302 and non-API errors such as I/O failures give
        // true.
        return error.statusCode < 400 || error.statusCode >= 500
    }
}
