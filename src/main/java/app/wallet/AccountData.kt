/*
 * Bundles an address, its chain list and an optional identity.
 */
package app.wallet

data class AccountData(
    val address: String,
    val chains: List<*>,
    val identity: Identity?
)
