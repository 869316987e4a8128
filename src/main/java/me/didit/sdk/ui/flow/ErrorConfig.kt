package me.didit.sdk.ui.flow

/**
 * Error state configuration for the UI flow.
 *
 * Defines title, description, and retry capability for error displays.
 */
data class ErrorConfig(
    val title: String,
    val description: String,
    val isRetryable: Boolean,
) {
    /**
     * Only DEFAULT and NETWORK_ERROR allow retry. The other three presets tell the user to start a
     * new session or try later, so they turn retry off.
     */
    companion object {
        /** Default error config for unknown errors. */
        val DEFAULT = ErrorConfig(
            title = "Something went wrong",
            description = "Please try again later.",
            isRetryable = true,
        )

        /** Session expired - not retryable. */
        val SESSION_EXPIRED = ErrorConfig(
            title = "Session Expired",
            description = "Your verification session has expired. Please start a new session.",
            isRetryable = false,
        )

        /** Network error - retryable. */
        val NETWORK_ERROR = ErrorConfig(
            title = "Connection Error",
            description = "Please check your internet connection and try again.",
            isRetryable = true,
        )

        /** Retry blocked - not retryable. */
        val RETRY_BLOCKED = ErrorConfig(
            title = "Verification Attempts Exceeded",
            description = "You have reached the maximum number of verification attempts. Please try again later.",
            isRetryable = false,
        )

        /** Invalid or expired token - not retryable. */
        val INVALID_TOKEN = ErrorConfig(
            title = "Invalid Session",
            description = "The verification session is invalid. Please start a new session.",
            isRetryable = false,
        )
    }
}
