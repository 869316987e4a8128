/*
 * Sets the shared picker-dialog flag to true; both picker launch actions reset it to false.
 */
package me.didit.sdk.features.poa.ui

import androidx.compose.runtime.MutableState

/**
 * Shows the picker dialog.
 */
private class OpenPickerDialogAction(
    private val showPickerDialog: MutableState<Boolean>,
) : Function0<Unit> {
  override fun invoke() {
    this.showPickerDialog.value = true
  }
}
