/*
 * Resets the PDF password flow's shared Compose state so the modal closes with nothing left over.
 */
package me.didit.sdk.features.poa.ui

import androidx.compose.runtime.MutableState

/**
 * Closes the PDF password modal and discards the pending PDF and password.
 */
private class CancelPdfPasswordAction(
    private val showPdfPasswordModal: MutableState<Boolean>,
    private val pendingPdfData: MutableState<ByteArray?>,
    private val pendingPdfPassword: MutableState<String?>,
    private val isApiPasswordError: MutableState<Boolean>,
    private val passwordFieldValue: MutableState<String>,
) : Function0<Unit> {
  override fun invoke() {
    this.showPdfPasswordModal.value = false
    this.pendingPdfData.value = null
    this.pendingPdfPassword.value = null
    // With this false, the next submit in SubmitPdfPasswordAction stores a pending PDF instead of
    // retrying.
    this.isApiPasswordError.value = false
    this.passwordFieldValue.value = ""
  }
}
