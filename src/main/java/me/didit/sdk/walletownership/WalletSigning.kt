package me.didit.sdk.walletownership

/**
 * Supplied by the host app to list the wallets available for signing.
 */
interface WalletSigning {
    /** Wallets for [family]; may be empty. */
    fun wallets(family: WalletChainFamily): List<DiscoveredWallet>
}
