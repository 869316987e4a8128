/*
 * A no-argument callback that passes true for the picker-dialog state to setShowPickerDialog.
 */
package me.didit.sdk.features.documentai.ui

import androidx.compose.runtime.MutableState

private class OpenPickerDialogAction(
    private val showPickerDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowPickerDialog(showPickerDialog, true)
    }
}
