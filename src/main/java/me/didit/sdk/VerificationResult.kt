/*
 * Of the three outcomes, only Completed guarantees a session, while Cancelled and Failed may carry
 * null.
 */
package me.didit.sdk

sealed class VerificationResult {
    data class Completed(val session: SessionData) : VerificationResult()
    data class Cancelled(val session: SessionData?) : VerificationResult()
    data class Failed(val error: VerificationError, val session: SessionData?) : VerificationResult()
}
