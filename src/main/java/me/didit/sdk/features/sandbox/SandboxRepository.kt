package me.didit.sdk.features.sandbox

import android.util.Log
import me.didit.sdk.DiditSdk
import me.didit.sdk.core.network.ApiConfig
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.models.session.SessionStepData

/**
 * Repository for sandbox emulation-layer operations.
 */
internal object SandboxRepository {

    /**
     * Arms [scenario] on the current session, then refreshes the local [SessionStepData]
     * cache so callers can read the new `sandbox_scenario` value without a follow-up call.
     * Returns false when there is no API service or session, or when arming fails.
     */
    suspend fun armScenario(scenario: String): Boolean {
        // Without an API service or a session id, this returns false before any network call and
        // logs nothing.
        val api = DiditSdk.apiService ?: return false
        val sessionId = DiditSdk.sessionId ?: return false

        try {
            val url = ApiConfig.url(ApiConfig.Endpoints.sandboxArm(sessionId))
            val response = api.armSandboxScenario(url, SandboxArmPayload(scenario))
            // Any unsuccessful response counts as a failed arm, and the local cache is left
            // untouched.
            if (!response.isSuccessful) {
                if (SdkLogger.isEnabled()) {
                    Log.w("DiditSDK", "[SandboxRepository] Arm failed (${response.code()}) for scenario=$scenario")
                }
                return false
            }
        } catch (e: Exception) {
            if (SdkLogger.isEnabled()) {
                Log.e("DiditSDK", "[SandboxRepository] Failed to arm scenario '$scenario': ${e.message}")
            }
            return false
        }

        // Patch the local cache before the post-arm refetch.
        DiditSdk.sessionStepData?.let { current ->
            val updated = current.withUpdatedSandboxScenario(scenario)
            // Patching first keeps the new scenario visible even if the refresh below throws or
            // its body is null.
            DiditSdk.updateSessionStepData(updated)
        }

        // Best-effort refresh from the backend. Failure here is non-fatal — the arm
        // itself already succeeded.
        try {
            // Only a successful response with a non-null body replaces the patched cache.
            val refreshResponse = api.getSessionStep(DiditSdk.getLanguageCode())
            if (refreshResponse.isSuccessful) {
                refreshResponse.body()?.let { raw ->
                    DiditSdk.updateSessionStepData(SessionStepData.from(raw))
                }
            }
        } catch (e: Exception) {
            if (SdkLogger.isEnabled()) {
                Log.w("DiditSDK", "[SandboxRepository] Refresh after arm failed: ${e.message}")
            }
        }

        // The result reflects the arm alone, whatever happened during the refresh.
        return true
    }
}
