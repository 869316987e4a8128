/*
 * Click handler that submits a user-entered transaction id as proof for an already-initiated
 * satoshi test. It reads the pending proof and txid from Compose states and posts the trimmed txid
 * to verifyProof in a coroutine. On success it reports to the controller; otherwise it shows an
 * error, clears the submitting flag and asks the controller to refetch.
 */
package me.didit.sdk.walletownership.ui

import me.didit.sdk.walletownership.WalletOwnershipApi
import me.didit.sdk.walletownership.WalletOwnershipController
import me.didit.sdk.walletownership.WalletProofInitiateResponse
import kotlinx.coroutines.launch

private class SatoshiTestSubmitAction(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val proofState: androidx.compose.runtime.MutableState<WalletProofInitiateResponse?>,
    private val submittingState: androidx.compose.runtime.MutableState<Boolean>,
    private val errorState: androidx.compose.runtime.MutableState<String?>,
    private val controller: WalletOwnershipController,
    private val verifyFailedMsg: String,
    private val txidState: androidx.compose.runtime.MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Nothing happens while no proof has been initiated, and the submitting and error states
        // stay untouched.
        val proof = satoshiTestProof(proofState) ?: return
        setSatoshiTestSubmitting(submittingState, true)
        setSatoshiTestError(errorState, null)
        scope.launch {
            try {
                val txid = satoshiTestTxid(txidState).trim()
                val res = WalletOwnershipApi.verifyProof(
                    controller.baseUrl,
                    controller.token,
                    proof.proofId,
                    mapOf("txid" to txid),
                )
                // Either signal counts: a response with isOwnershipVerified null or false still
                // passes when its status is VERIFIED.
                val ok = res.isOwnershipVerified == true || res.status == "VERIFIED"
                if (ok) {
                    controller.markSuccess()
                } else {
                    setSatoshiTestError(errorState, res.detail ?: verifyFailedMsg)
                    setSatoshiTestSubmitting(submittingState, false)
                    controller.refetch()
                }
            } catch (e: Exception) {
                setSatoshiTestError(errorState, verifyFailedMsg)
                setSatoshiTestSubmitting(submittingState, false)
                controller.refetch()
            }
        }
    }
}
