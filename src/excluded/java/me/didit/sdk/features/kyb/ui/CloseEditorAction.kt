/*
 * A no-argument action that hides the editor by setting its shared visibility state to false.
 */
package me.didit.sdk.features.kyb.ui

import androidx.compose.runtime.MutableState

private class CloseEditorAction(private val showEditor: MutableState<Boolean>) : () -> Unit {

  override fun invoke() {
    showEditor.value = false
  }
}
