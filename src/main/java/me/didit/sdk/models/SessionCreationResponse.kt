package me.didit.sdk.models

import com.google.gson.annotations.SerializedName
import me.didit.sdk.models.session.SessionStepRaw

/**
 * Response data for session creation
 */
data class SessionCreationResponse(
    @SerializedName("session_id") val sessionId: String,
    @SerializedName("session_token") val sessionToken: String,
    val url: String,
    val status: String,
    @SerializedName("workflow_id") val workflowId: String,
    @SerializedName("workflow_label") val workflowLabel: String,
    @SerializedName("requires_email") val requiresEmail: Boolean,

    /** Whether a session already exists */
    @SerializedName("is_existing_session") val isExistingSession: Boolean,

    /** Whether user can retry verification */
    @SerializedName("can_retry") val canRetry: Boolean? = null,

    /** Number of retry attempts used */
    @SerializedName("retry_attempts_used") val retryAttemptsUsed: Int? = null,

    /** Maximum retry attempts allowed */
    @SerializedName("max_retry_attempts") val maxRetryAttempts: Int? = null,

    /** Retry window in days */
    @SerializedName("retry_window_days") val retryWindowDays: Int? = null,

    /** Timestamp when retry attempts reset */
    @SerializedName("retry_resets_at") val retryResetsAt: String? = null,

    /** Current session step */
    @SerializedName("session_step") val sessionStep: SessionStepRaw? = null
) {
    /** Check if user has remaining retry attempts */
    val hasRetryAttempts: Boolean
        get() = canRetry == true && (maxRetryAttempts ?: 0) > (retryAttemptsUsed ?: 0)

    /** Calculate remaining retry attempts */
    fun getRemainingRetryAttempts(): Int {
        // Missing counts are treated as 0, and the result is clamped at 0: max 3 with 5 used gives
        // 0, not -2. Unlike hasRetryAttempts, this ignores canRetry, so it can return a positive
        // count while canRetry is false or null.
        return ((maxRetryAttempts ?: 0) - (retryAttemptsUsed ?: 0)).coerceAtLeast(0)
    }
}
