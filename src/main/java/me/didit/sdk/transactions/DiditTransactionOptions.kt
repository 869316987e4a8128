/*
 * Holds optional settings for a transaction call; both flags default to true.
 */
package me.didit.sdk.transactions

class DiditTransactionOptions(
    val baseUrl: String? = null,
    val autoLaunchAction: Boolean = true,
    val useNativeWalletOwnership: Boolean = true,
    val onTransactionUpdated: ((Any?) -> Unit)? = null,
)
