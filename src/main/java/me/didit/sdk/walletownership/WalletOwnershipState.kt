/*
 * Lists every screen the flow can show. Method carries the chosen proof method, and Failed carries
 * the error message, which falls back to "Error".
 */
package me.didit.sdk.walletownership

/** Single reactive state the shared [WalletOwnershipController] holds. */
internal sealed class WalletOwnershipState {
    data object Loading : WalletOwnershipState()
    data object Picker : WalletOwnershipState()
    data class Method(val method: WalletProofMethod) : WalletOwnershipState()
    data object Completion : WalletOwnershipState()
    data object Expired : WalletOwnershipState()
    data object NotFound : WalletOwnershipState()
    data class Failed(val message: String) : WalletOwnershipState()
}
