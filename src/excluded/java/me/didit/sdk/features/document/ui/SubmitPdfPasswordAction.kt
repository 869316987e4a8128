/*
 * Confirms the PDF password prompt in one of two modes, chosen by isApiPasswordError: retrying a
 * failed upload with the typed password, or attaching the pending PDF and its password to the
 * selection. An empty field makes the call do nothing.
 */
package me.didit.sdk.features.document.ui

import androidx.compose.runtime.MutableState
import me.didit.sdk.features.document.components.FileTypeCategory
import me.didit.sdk.features.document.upload.DocumentUploadManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class SubmitPdfPasswordAction(
    private val scope: CoroutineScope,
    private val passwordFieldValue: MutableState<String>,
    private val isApiPasswordError: MutableState<Boolean>,
    private val showPdfPasswordModal: MutableState<Boolean>,
    private val uploadManager: DocumentUploadManager,
    private val pendingPdfData: MutableState<ByteArray?>,
    private val selectedImage: MutableState<Any?>,
    private val selectedImageData: MutableState<ByteArray?>,
    private val selectedMimeType: MutableState<String?>,
    private val selectedFileType: MutableState<FileTypeCategory?>,
    private val pendingPdfPassword: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        if (passwordFieldValue.value.isNotEmpty()) {
            // Captured before the field is cleared below, so the retry coroutine still receives
            // the typed text.
            val password = passwordFieldValue.value
            if (isApiPasswordError.value) {
                // API retry flow — retry the upload with the entered password
                isApiPasswordError.value = false
                showPdfPasswordModal.value = false
                passwordFieldValue.value = ""
                scope.launch {
                    uploadManager.retryWithPassword(password)
                }
            } else {
                // User-initiated flow — select the pending PDF with its password
                showPdfPasswordModal.value = false
                // If no PDF bytes are pending, only the modal closes and the field clears, and the
                // selection stays as it was.
                pendingPdfData.value?.let { data ->
                    selectedImage.value = null
                    selectedImageData.value = data
                    selectedMimeType.value = "application/pdf"
                    selectedFileType.value = FileTypeCategory.PDF
                    pendingPdfPassword.value = password
                    pendingPdfData.value = null
                }
                passwordFieldValue.value = ""
            }
        }
    }
}
