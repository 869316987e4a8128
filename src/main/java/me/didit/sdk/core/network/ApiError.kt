package me.didit.sdk.core.network

/**
 * Error types for the HTTP client layer.
 *
 * Maps HTTP errors to typed exceptions with contextual information.
 */
sealed class ApiError : Exception() {

    /** Network connectivity issue. */
    data class NetworkError(override val cause: Throwable) : ApiError() {
        /**
         * If the cause has no message, the text reads "Network error: null".
         */
        override val message: String = "Network error: ${cause.localizedMessage}"
    }

    /** Server returned a non-2xx HTTP status code. */
    data class HttpError(val statusCode: Int) : ApiError() {
        override val message: String = "HTTP error: $statusCode"
    }

    /** Failed to decode the response body. */
    data class DecodingError(override val cause: Throwable) : ApiError() {
        override val message: String = "Decoding error: ${cause.localizedMessage}"
    }

    /** Response was not a valid HTTP response. */
    object InvalidResponse : ApiError() {
        override val message: String = "Invalid response from server"
    }

    /** URL was malformed or could not be constructed. */
    object InvalidUrl : ApiError() {
        override val message: String = "Invalid URL"
    }

    /** Server returned a structured error with details. */
    data class ServerError(
        val errorMessage: String,
        val statusCode: Int,
        val maxAgeMonths: Int? = null
    ) : ApiError() {
        /**
         * The server text is kept verbatim, because isEmailValidationError and
         * isPhoneValidationError match substrings in it.
         */
        override val message: String = errorMessage
    }

    /** True when the session has expired or was invalidated (403 Forbidden). */
    val isSessionExpired: Boolean get() = isForbidden

    /** True when the server rejected the request due to rate limiting (429 Too Many Requests). */
    val isRateLimited: Boolean
        get() = this is HttpError && statusCode == 429

    /** True when the server returned a 5xx status code. */
    val isServerSideError: Boolean
        get() = this is HttpError && statusCode in 500..599

    /** True when a ServerError message looks like an email-validation failure. */
    val isEmailValidationError: Boolean
        get() = this is ServerError && errorMessage.contains("Invalid email", ignoreCase = true)

    /** True when a ServerError message looks like a phone-validation failure. */
    val isPhoneValidationError: Boolean
        get() = this is ServerError && errorMessage.contains("Invalid phone", ignoreCase = true)

    /** True when the server returned a 403 Forbidden status code. */
    val isForbidden: Boolean
        get() = this is HttpError && statusCode == 403

    companion object {
        /**
         * Map an HTTP status code to an ApiError. Always yields an [HttpError].
         *
         * @param statusCode HTTP status code from the server.
         * @param responseBody Raw response body; not used.
         * @return An [HttpError] for the status code.
         */
        fun fromHttpStatus(statusCode: Int, responseBody: String? = null): ApiError {
            // Every status, 2xx and 403 included, becomes an HttpError. isForbidden,
            // isSessionExpired, isRateLimited and isServerSideError test only HttpError, so a
            // ServerError carrying the same status code never matches them.
            return HttpError(statusCode)
        }
    }
}
