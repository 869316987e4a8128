package me.didit.sdk.walletownership

/**
 * Signer that reports no wallets for any chain family.
 */
public class NoopWalletSigner : WalletSigning {
    /**
     * Always an empty list, whatever family is asked, so callers see no wallets.
     */
    override fun wallets(family: WalletChainFamily): List<DiscoveredWallet> =
        emptyList()
}
