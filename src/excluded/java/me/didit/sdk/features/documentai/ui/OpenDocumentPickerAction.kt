/*
 * Hides the picker dialog through setShowPickerDialog, then launches the document picker with
 * JPEG, PNG, WebP, TIFF and PDF as the accepted MIME types.
 */
package me.didit.sdk.features.documentai.ui

import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableState

private class OpenDocumentPickerAction(
    private val documentPickerLauncher: ActivityResultLauncher<Array<String>>,
    private val showPickerDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowPickerDialog(showPickerDialog, false)
        documentPickerLauncher.launch(
            arrayOf("image/jpeg", "image/png", "image/webp", "image/tiff", "application/pdf"),
        )
    }
}
