package me.didit.sdk.features.poa.ui

import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableState

/**
 * Hides the picker dialog and opens the document picker for images and PDFs.
 */
private class OpenDocumentPickerAction(
    private val documentPickerLauncher: ActivityResultLauncher<Array<String>>,
    private val showPickerDialog: MutableState<Boolean>,
) : Function0<Unit> {
  override fun invoke() {
    this.showPickerDialog.value = false
    this.documentPickerLauncher.launch(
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
