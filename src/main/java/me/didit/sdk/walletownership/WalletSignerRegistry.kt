package me.didit.sdk.walletownership

/**
 * App-level provider for the embedding [WalletSigning].
 *
 * Default instance is a [NoopWalletSigner].
 */
object WalletSignerRegistry {
    /** Replace with your embedding [WalletSigning] before launching the flow. */
    var provider: WalletSigning = NoopWalletSigner()

    /**
     * Wallets the user can choose for a chosen Didit [chain] id. Returns an empty
     * list when the chain cannot be resolved to a [WalletChainFamily].
     */
    fun wallets(chain: String): List<DiscoveredWallet> {
        // Unresolvable chains return before the provider is consulted.
        val family = WalletChainFamily.resolve(chain) ?: return emptyList()
        // Provider is read per call, so replacing it affects later lookups.
        return provider.wallets(family)
    }
}
