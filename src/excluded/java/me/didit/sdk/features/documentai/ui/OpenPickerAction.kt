/*
 * A callback that sets the shared picker-dialog state to true through setShowPickerDialog.
 */
package me.didit.sdk.features.documentai.ui

import androidx.compose.runtime.MutableState

private class OpenPickerAction(
    private val showPickerDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowPickerDialog(showPickerDialog, true)
    }
}
