/*
 * Wraps a call to the package-level clearSelection in a no-argument function object, so it can be
 * passed wherever a () -> Unit callback is expected.
 */
package me.didit.sdk.features.document.ui

import androidx.compose.runtime.MutableState
import me.didit.sdk.features.document.components.FileTypeCategory
import me.didit.sdk.features.document.upload.DocumentUploadManager

private class ClearSelectionAction(
    private val uploadManager: DocumentUploadManager,
    private val selectedImage: MutableState<Any?>,
    private val selectedImageData: MutableState<ByteArray?>,
    private val selectedMimeType: MutableState<String?>,
    private val selectedFileType: MutableState<FileTypeCategory?>,
    private val pendingPdfPassword: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Each call forwards the same six holders captured at construction, so clearSelection
        // works on whatever they hold at that moment.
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
