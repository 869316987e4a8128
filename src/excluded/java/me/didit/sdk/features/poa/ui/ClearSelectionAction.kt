/*
 * Wraps the shared clearSelection helper as a no-argument callback, capturing the upload manager
 * and five selection states so it can be passed wherever a Function0 is expected.
 */
package me.didit.sdk.features.poa.ui

import androidx.compose.runtime.MutableState
import me.didit.sdk.features.document.components.FileTypeCategory
import me.didit.sdk.features.poa.PoaUploadManager

private class ClearSelectionAction(
    private val uploadManager: PoaUploadManager,
    private val selectedImage: MutableState<Any?>,
    private val selectedImageData: MutableState<ByteArray?>,
    private val selectedMimeType: MutableState<String?>,
    private val selectedFileType: MutableState<FileTypeCategory?>,
    private val pendingPdfPassword: MutableState<String?>,
) : Function0<Unit> {
  override fun invoke() {
    // Each call forwards the same captured state holders, so repeated calls act on whatever values
    // they hold at that moment.
    clearSelection(
        uploadManager = this.uploadManager,
        selectedImage = this.selectedImage,
        selectedImageData = this.selectedImageData,
        selectedMimeType = this.selectedMimeType,
        selectedFileType = this.selectedFileType,
        pendingPdfPassword = this.pendingPdfPassword,
    )
  }
}
