/*
 * Pairs a session identifier with its parsed verification status.
 */
package me.didit.sdk

data class SessionData(
    val sessionId: String,
    val status: VerificationStatus,
)
