/*
 * Same effect as OpenPickerDialogAction: raises the picker-dialog flag that both picker launch
 * actions lower.
 */
package me.didit.sdk.features.poa.ui

import androidx.compose.runtime.MutableState

/**
 * Shows the picker dialog.
 */
private class ShowPickerDialogAction(
    private val showPickerDialog: MutableState<Boolean>,
) : Function0<Unit> {
  override fun invoke() {
    this.showPickerDialog.value = true
  }
}
