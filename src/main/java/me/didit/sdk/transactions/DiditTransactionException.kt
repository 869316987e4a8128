/*
 * Closed set of transaction errors, letting a when over the subtypes be exhaustive; Validation
 * alone adds field errors.
 */
package me.didit.sdk.transactions

sealed class DiditTransactionException(
    message: String,
    cause: Throwable? = null,
) : Exception(message, cause) {
    class InvalidToken(message: String) : DiditTransactionException(message)
    class ExpiredToken(message: String) : DiditTransactionException(message)
    class Validation(
        val fieldErrors: Map<String, Any?>,
        message: String,
    ) : DiditTransactionException(message)
    /**
     * Falls back to "Network error" when the cause has no message.
     */
    class Network(cause: Throwable) : DiditTransactionException(cause.message ?: "Network error", cause)
}
