/*
 * Maps the string codes reported by the active-liveness web view onto enum entries and marks which
 * failures allow a retry.
 */
package me.didit.sdk.features.face.models

/**
 * Error codes reported by the active-liveness web view
 */
enum class ActiveLivenessErrorCode(val code: String) {
    INVALID_STEP("invalid_step"),
    INVALID_METHOD("invalid_method"),
    LIVENESS_FAILED("liveness_failed"),
    SESSION_EXPIRED("session_expired"),
    SESSION_NOT_FOUND("session_not_found"),
    CAMERA_ERROR("camera_error"),
    NETWORK_ERROR("network_error"),
    SERVER_ERROR("server_error"),
    UNKNOWN("unknown");

    /**
     * Only liveness, camera, network and server failures are retryable; step, method, session and
     * unknown errors are not.
     */
    val canRetry: Boolean
        get() = when (this) {
            LIVENESS_FAILED, CAMERA_ERROR, NETWORK_ERROR, SERVER_ERROR -> true
            else -> false
        }

    companion object {
        /**
         * Exact, case-sensitive match on code; any unmatched string falls back to UNKNOWN.
         */
        fun from(code: String): ActiveLivenessErrorCode =
            entries.find { it.code == code } ?: UNKNOWN
    }
}
