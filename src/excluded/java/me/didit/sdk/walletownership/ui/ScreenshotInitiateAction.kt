package me.didit.sdk.walletownership.ui

import kotlinx.coroutines.launch

/**
 * Initiate the screenshot proof: clear the failed flag, mark initiating, launch the attempt
 * on [scope], and delegate to [screenshotProofScreenInitiate].
 */
internal class ScreenshotInitiateAction(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val failed: androidx.compose.runtime.MutableState<Boolean>,
    private val initiating: androidx.compose.runtime.MutableState<Boolean>,
    private val controller: me.didit.sdk.walletownership.WalletOwnershipController,
    private val proof: androidx.compose.runtime.MutableState<me.didit.sdk.walletownership.WalletProofInitiateResponse?>,
) : () -> Unit {
    override fun invoke() {
        // Both flags change before the launch, so the UI sees them on this call, not when the
        // coroutine first runs.
        failed.value = false
        initiating.value = true
        scope.launch {
            screenshotProofScreenInitiate(controller, proof, initiating, failed)
        }
    }
}
