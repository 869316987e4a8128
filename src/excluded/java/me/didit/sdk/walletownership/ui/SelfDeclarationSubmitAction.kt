package me.didit.sdk.walletownership.ui

import kotlinx.coroutines.launch

/**
 * Submit the self-declaration attestation: mark the run submitting, clear the error, start
 * the API call on [scope], and mark the controller successful. On failure the error message
 * is shown and submitting is reset.
 */
internal class SelfDeclarationSubmitAction(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val submitting: androidx.compose.runtime.MutableState<Boolean>,
    private val error: androidx.compose.runtime.MutableState<String?>,
    private val controller: me.didit.sdk.walletownership.WalletOwnershipController,
    private val errorMsg: String,
) : () -> Unit {
    /**
     * Set synchronously, before the coroutine starts. On success submitting stays true; only the
     * failure path resets it and shows errorMsg.
     */
    override fun invoke() {
        submitting.value = true
        error.value = null
        scope.launch {
            try {
                me.didit.sdk.walletownership.WalletOwnershipApi.initiateProof(
                    baseUrl = controller.baseUrl,
                    token = controller.token,
                    method = me.didit.sdk.walletownership.WalletProofMethod.SELF_DECLARATION,
                )
                // Reached only when initiateProof returned without throwing.
                controller.markSuccess()
            } catch (_: Exception) {
                error.value = errorMsg
                submitting.value = false
            }
        }
    }
}
