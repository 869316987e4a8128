package me.didit.sdk.walletownership.ui

/**
 * Per-screen chrome metadata.
 */
data class WalletOwnershipChrome(
    val isEntry: Boolean,
    val progressCurrent: Int? = null,
    val progressTotal: Int? = null,
    val onBack: (() -> Unit)? = null,
    val onClose: (() -> Unit)? = null,
    val title: String,
    val subtitle: String? = null,
    val vaspLine: String? = null,
    val walletAddress: String? = null,
    val chain: String? = null,
    val addressLabel: String = "",
)
