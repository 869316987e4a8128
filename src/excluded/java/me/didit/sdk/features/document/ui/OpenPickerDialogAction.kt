/*
 * Callback that sets the picker-dialog flag to true so the dialog shows.
 */
package me.didit.sdk.features.document.ui

import androidx.compose.runtime.MutableState

private class OpenPickerDialogAction(
    private val showPickerDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showPickerDialog.value = true
    }
}
