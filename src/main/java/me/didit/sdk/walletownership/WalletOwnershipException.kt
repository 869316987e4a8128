package me.didit.sdk.walletownership

/** Thrown by the wallet-ownership SDK for link/state problems. */
internal sealed class WalletOwnershipException(message: String) : Exception(message) {
    class Expired : WalletOwnershipException("This verification link has expired.")
    class NotFound : WalletOwnershipException("Verification not found.")
    /**
     * Not caught by name in the controller; it reaches the generic branch and becomes Failed on
     * the initial load.
     */
    class Network(message: String) : WalletOwnershipException(message)
}
