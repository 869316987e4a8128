/*
 * Function object that runs clearSelection with the upload manager and five selection holders it
 * was built with, for use as a plain () -> Unit callback.
 */
package me.didit.sdk.features.document.ui

import androidx.compose.runtime.MutableState
import me.didit.sdk.features.document.components.FileTypeCategory
import me.didit.sdk.features.document.upload.DocumentUploadManager

private class ClearSelectionNested(
    private val uploadManager: DocumentUploadManager,
    private val selectedImage: MutableState<Any?>,
    private val selectedImageData: MutableState<ByteArray?>,
    private val selectedMimeType: MutableState<String?>,
    private val selectedFileType: MutableState<FileTypeCategory?>,
    private val pendingPdfPassword: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // The holders are passed by reference, so clearSelection sees their current values, not
        // those present when this object was created.
        clearSelection(
            uploadManager = uploadManager,
            selectedImage = selectedImage,
            selectedImageData = selectedImageData,
            selectedMimeType = selectedMimeType,
            selectedFileType = selectedFileType,
            pendingPdfPassword = pendingPdfPassword,
        )
    }
}
