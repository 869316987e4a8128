/*
 * Click handler that uploads a picked wallet screenshot against the current proof. It needs both a
 * proof and a picked image, reads the image's bytes off the main thread through the content
 * resolver, and sends them to verifyScreenshot under a fixed file name. Success sets the submitted
 * flag, any exception shows errorMsg, and both paths clear the submitting flag.
 */
package me.didit.sdk.walletownership.ui

import android.content.Context
import android.net.Uri
import me.didit.sdk.walletownership.WalletOwnershipApi
import me.didit.sdk.walletownership.WalletOwnershipController
import me.didit.sdk.walletownership.WalletProofInitiateResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private class ScreenshotSubmitAction(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val proofState: androidx.compose.runtime.MutableState<WalletProofInitiateResponse?>,
    private val pickedUriState: androidx.compose.runtime.MutableState<Uri?>,
    private val submittingState: androidx.compose.runtime.MutableState<Boolean>,
    private val errorState: androidx.compose.runtime.MutableState<String?>,
    private val controller: WalletOwnershipController,
    private val errorMsg: String,
    private val context: Context,
    private val submittedState: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Both guards return silently, so the button does nothing until a proof exists and an
        // image is picked.
        val proof = screenshotProof(proofState) ?: return
        val uri = screenshotPickedUri(pickedUriState) ?: return
        setScreenshotSubmitting(submittingState, true)
        setScreenshotError(errorState, null)
        scope.launch {
            try {
                val bytes = withContext(Dispatchers.IO) {
                    context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                } ?: error("no bytes")
                WalletOwnershipApi.verifyScreenshot(
                    controller.baseUrl,
                    controller.token,
                    proof.proofId,
                    bytes,
                    "wallet.jpg",
                )
                setScreenshotSubmitted(submittedState, true)
                setScreenshotSubmitting(submittingState, false)
            } catch (e: Exception) {
                setScreenshotError(errorState, errorMsg)
                setScreenshotSubmitting(submittingState, false)
            }
        }
    }
}
