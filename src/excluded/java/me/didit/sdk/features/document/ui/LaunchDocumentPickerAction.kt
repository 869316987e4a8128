/*
 * Closes the picker dialog, then opens the document picker limited to four image MIME types plus
 * PDF.
 */
package me.didit.sdk.features.document.ui

import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableState

private class LaunchDocumentPickerAction(
    private val documentPickerLauncher: ActivityResultLauncher<Array<String>>,
    private val showPickerDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showPickerDialog.value = false
        // This array is the MIME filter handed to the launcher; only these exact types are
        // offered, with no wildcard.
        documentPickerLauncher.launch(
            arrayOf(
                "image/jpeg",
                "image/png",
                "image/webp",
                "image/tiff",
                "application/pdf",
            ),
        )
    }
}
