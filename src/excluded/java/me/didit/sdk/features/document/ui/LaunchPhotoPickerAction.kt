package me.didit.sdk.features.document.ui

import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableState

private class LaunchPhotoPickerAction(
    private val photoPickerLauncher: ActivityResultLauncher<String>,
    private val showPickerDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Closes the chooser first, then asks for any image type; PDFs are not offered here.
        showPickerDialog.value = false
        photoPickerLauncher.launch("image/*")
    }
}
