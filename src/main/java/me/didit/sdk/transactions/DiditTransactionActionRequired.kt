/*
 * Describes an action a transaction needs, with every field but type optional.
 */
package me.didit.sdk.transactions

data class DiditTransactionActionRequired(
    val type: String,
    val url: String? = null,
    val sessionId: String? = null,
    val sessionToken: String? = null,
    val status: String? = null,
    val widgetSessionId: String? = null,
    val expiresAt: String? = null,
) {
    /**
     * Known values for type, which stays a free String.
     */
    companion object {
        const val TYPE_VERIFICATION_SESSION = "verification_session"
        const val TYPE_WALLET_OWNERSHIP = "wallet_ownership"
    }
}
