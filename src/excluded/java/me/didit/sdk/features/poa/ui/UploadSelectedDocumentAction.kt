/*
 * Starts an upload of the selected bytes: country and document type go into PoaUploadManager
 * first, then uploadDocument runs in the given scope with any stored PDF password.
 */
package me.didit.sdk.features.poa.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import me.didit.sdk.features.poa.PoaUploadManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Uploads the selected document with the chosen country and document type.
 */
private class UploadSelectedDocumentAction(
    private val uploadManager: PoaUploadManager,
    private val scope: CoroutineScope,
    private val selectedImageData: MutableState<ByteArray?>,
    private val selectedMimeType: MutableState<String?>,
    private val selectedCountryCode: State<String?>,
    private val selectedDocumentType: State<String?>,
    private val pendingPdfPassword: MutableState<String?>,
) : Function0<Unit> {
  override fun invoke() {
    val data = this.selectedImageData.value
    val mimeType = this.selectedMimeType.value
    // Without both data and a MIME type the call does nothing, and any stored password is kept.
    if (data != null && mimeType != null) {
      this.uploadManager.setSelectedCountryCode(this.selectedCountryCode.value)
      this.uploadManager.setSelectedDocumentType(this.selectedDocumentType.value)
      // Pass the PDF password if one was entered for this file, then forget it
      val passwordToSend = this.pendingPdfPassword.value
      // Cleared before launch, so a second call uploads with no password even if the first upload
      // is still running.
      this.pendingPdfPassword.value = null
      this.scope.launch { this@UploadSelectedDocumentAction.uploadManager.uploadDocument(data, mimeType, passwordToSend) }
    }
  }
}
