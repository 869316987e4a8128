/*
 * Click handler that starts a satoshi test: it resets the failure flag and raises the initiating
 * flag on the caller's thread, then passes the controller and all three states to
 * satoshiTestInitiate in a coroutine on the given scope.
 */
package me.didit.sdk.walletownership.ui

import me.didit.sdk.walletownership.WalletOwnershipController
import me.didit.sdk.walletownership.WalletProofInitiateResponse
import kotlinx.coroutines.launch

private class SatoshiTestInitiateAction(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val failedState: androidx.compose.runtime.MutableState<Boolean>,
    private val initiatingState: androidx.compose.runtime.MutableState<Boolean>,
    private val controller: WalletOwnershipController,
    private val proofState: androidx.compose.runtime.MutableState<WalletProofInitiateResponse?>,
) : () -> Unit {
    override fun invoke() {
        setSatoshiTestFailed(failedState, false)
        setSatoshiTestInitiating(initiatingState, true)
        scope.launch { satoshiTestInitiate(controller, proofState, initiatingState, failedState) }
    }
}
