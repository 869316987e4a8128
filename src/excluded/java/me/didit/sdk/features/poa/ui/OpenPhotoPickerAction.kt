package me.didit.sdk.features.poa.ui

import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableState

/**
 * Hides the picker dialog and opens the photo picker for images.
 */
private class OpenPhotoPickerAction(
    private val photoPickerLauncher: ActivityResultLauncher<String>,
    private val showPickerDialog: MutableState<Boolean>,
) : Function0<Unit> {
  override fun invoke() {
    // Hidden first so the dialog is not still showing when the picker returns; images only.
    this.showPickerDialog.value = false
    this.photoPickerLauncher.launch("image/*")
  }
}
