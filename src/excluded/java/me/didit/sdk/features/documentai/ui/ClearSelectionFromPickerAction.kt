/*
 * A no-argument callback that gives the shared image, data, MIME type and file type states to
 * clearSelection, holding nothing else.
 */
package me.didit.sdk.features.documentai.ui

import androidx.compose.runtime.MutableState

private class ClearSelectionFromPickerAction(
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
