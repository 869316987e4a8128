/*
 * A no-argument callback that asks the upload manager to clear its rejection and then hands the
 * four shared selection states to clearSelection.
 */
package me.didit.sdk.features.documentai.ui

import androidx.compose.runtime.MutableState
import me.didit.sdk.features.documentai.DocumentAiUploadManager

private class ClearRejectionAction(
    private val uploadManager: DocumentAiUploadManager,
    private val selectedImage: MutableState<Any?>,
    private val selectedData: MutableState<ByteArray?>,
    private val selectedMimeType: MutableState<String?>,
    private val selectedFileType: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        uploadManager.clearRejection()
        // This runs after clearRejection, so the manager's rejection is reset before the selection
        // is touched.
        clearSelection(
            selectedImage,
            selectedData,
            selectedMimeType,
            selectedFileType,
        )
    }
}
