/*
 * Dismisses the PDF password prompt and resets every holder tied to it, so a later prompt starts
 * with no leftover bytes, password, error flag or typed text.
 */
package me.didit.sdk.features.document.ui

import androidx.compose.runtime.MutableState

private class ClosePdfPasswordModalAction(
    private val showPdfPasswordModal: MutableState<Boolean>,
    private val pendingPdfData: MutableState<ByteArray?>,
    private val pendingPdfPassword: MutableState<String?>,
    private val isApiPasswordError: MutableState<Boolean>,
    private val passwordFieldValue: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        showPdfPasswordModal.value = false
        pendingPdfData.value = null
        pendingPdfPassword.value = null
        isApiPasswordError.value = false
        // The field holder is non-nullable, so it is reset to an empty string.
        passwordFieldValue.value = ""
    }
}
