/*
 * Exposes the shared clearSelection helper as a Function0; its body matches
 * ClearSelectionOnDismissAction, so the remove and dismiss paths reset the selection the same way.
 */
package me.didit.sdk.features.poa.ui

import androidx.compose.runtime.MutableState
import me.didit.sdk.features.document.components.FileTypeCategory
import me.didit.sdk.features.poa.PoaUploadManager

/**
 * Clears the document selection.
 */
private class ClearSelectionOnRemoveAction(
    private val uploadManager: PoaUploadManager,
    private val selectedImage: MutableState<Any?>,
    private val selectedImageData: MutableState<ByteArray?>,
    private val selectedMimeType: MutableState<String?>,
    private val selectedFileType: MutableState<FileTypeCategory?>,
    private val pendingPdfPassword: MutableState<String?>,
) : Function0<Unit> {
  override fun invoke() {
    // Passing the MutableState holders rather than their values lets the helper write to the same
    // state the screen reads.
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
