/*
 * Handles a password submitted from the PDF password modal in two modes chosen by
 * isApiPasswordError: after a rejected upload it retries with the new password; otherwise it moves
 * the pending PDF into the selection and holds the password until UploadSelectedDocumentAction
 * sends and clears it.
 */
package me.didit.sdk.features.poa.ui

import androidx.compose.runtime.MutableState
import me.didit.sdk.features.document.components.FileTypeCategory
import me.didit.sdk.features.poa.PoaUploadManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Submits the password entered for a protected PDF.
 */
private class SubmitPdfPasswordAction(
    private val scope: CoroutineScope,
    private val passwordFieldValue: MutableState<String>,
    private val isApiPasswordError: MutableState<Boolean>,
    private val showPdfPasswordModal: MutableState<Boolean>,
    private val uploadManager: PoaUploadManager,
    private val pendingPdfData: MutableState<ByteArray?>,
    private val selectedImage: MutableState<Any?>,
    private val selectedImageData: MutableState<ByteArray?>,
    private val selectedMimeType: MutableState<String?>,
    private val selectedFileType: MutableState<FileTypeCategory?>,
    private val pendingPdfPassword: MutableState<String?>,
) : Function0<Unit> {
  override fun invoke() {
    // The text is copied to a local before the field is reset, so the launched retry still gets
    // what was typed.
    val password = this.passwordFieldValue.value
    // With an empty field nothing happens: the modal stays open and no state changes.
    if (password.isNotEmpty()) {
      if (this.isApiPasswordError.value) {
        // The upload was rejected for its password: retry it through the upload manager
        this.isApiPasswordError.value = false
        this.showPdfPasswordModal.value = false
        this.passwordFieldValue.value = ""
        this.scope.launch { this@SubmitPdfPasswordAction.uploadManager.retryWithPassword(password) }
      } else {
        // Move the pending PDF into the selection and keep its password for the upload
        this.showPdfPasswordModal.value = false
        val pdfData = this.pendingPdfData.value
        // With no pending PDF the modal still closes and the field clears, but the selection is
        // left unchanged.
        if (pdfData != null) {
          this.selectedImage.value = null
          this.selectedImageData.value = pdfData
          this.selectedMimeType.value = "application/pdf"
          this.selectedFileType.value = FileTypeCategory.PDF
          this.pendingPdfPassword.value = password
          this.pendingPdfData.value = null
        }
        this.passwordFieldValue.value = ""
      }
    }
  }
}
