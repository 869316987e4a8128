// Stand-in for the wallet-connect kit's chain presets (the real kit is not served by any registry here):
// the EVM chains that me.didit.sdk.walletownership.WalletChainFamily counts as EVM, by their public
// chain ids.
package com.valtatix.appkit.presets

import com.valtatix.appkit.client.Modal

object AppKitChainsPresets {
    /** Keyed by chain reference; the first is the one a new session uses. */
    val ethChains: Map<String, Modal.Model.Chain> = listOf(
        Modal.Model.Chain("Ethereum", "eip155", "1"),
        Modal.Model.Chain("Polygon", "eip155", "137"),
        Modal.Model.Chain("BNB Smart Chain", "eip155", "56"),
        Modal.Model.Chain("Base", "eip155", "8453"),
        Modal.Model.Chain("Arbitrum One", "eip155", "42161"),
        Modal.Model.Chain("Avalanche C-Chain", "eip155", "43114"),
        Modal.Model.Chain("OP Mainnet", "eip155", "10"),
    ).associateBy { it.chainReference }
}
