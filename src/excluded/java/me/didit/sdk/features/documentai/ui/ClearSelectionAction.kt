/*
 * A stateless no-argument callback that passes the four shared selection states (image, data, MIME
 * type and file type) to clearSelection when invoked.
 */
package me.didit.sdk.features.documentai.ui

import androidx.compose.runtime.MutableState

private class ClearSelectionAction(
    private val selectedImage: MutableState<Any?>,
    private val selectedData: MutableState<ByteArray?>,
    private val selectedMimeType: MutableState<String?>,
    private val selectedFileType: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        clearSelection(
            selectedImage,
            selectedData,
            selectedMimeType,
            selectedFileType,
        )
    }
}
