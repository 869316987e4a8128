/*
 * Defines the closed set of verification failures, each an Exception carrying a fixed or formatted
 * message, so callers can throw them or match them exhaustively.
 */
package me.didit.sdk

sealed class VerificationError : Exception() {
    object SessionExpired : VerificationError() {
        override val message: String = "Session has expired"
    }
    object NetworkError : VerificationError() {
        override val message: String = "Network error"
    }
    /**
     * The message embeds both fields, e.g. statusCode 500 with errorMessage "boom" gives "API
     * error (500): boom".
     */
    data class ApiError(val statusCode: Int, val errorMessage: String) : VerificationError() {
        override val message: String = "API error ($statusCode): $errorMessage"
    }
    object CameraAccessDenied : VerificationError() {
        override val message: String = "Camera access denied"
    }
    object RetryBlocked : VerificationError() {
        override val message: String = "Maximum verification attempts reached"
    }
    object NotInitialized : VerificationError() {
        override val message: String = "SDK not initialized. Call DiditSdk.initialize() first."
    }
    data class Unknown(override val message: String) : VerificationError()
}
