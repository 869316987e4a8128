package me.didit.sdk.features.sandbox.ui

import androidx.compose.runtime.MutableState

/**
 * Stores the chosen outcome status, advances to the trigger view and clears any arm error.
 */
internal class SelectOutcomeStatusAction(
  private val selectedOutcomeStatusDelegate: MutableState<String?>,
  private val viewDelegate: MutableState<SandboxPickerView>,
  private val armErrorDelegate: MutableState<Boolean>,
) : (String) -> Unit {
  /**
   * Picking a new status also clears any earlier arm error, so it does not show in the trigger
   * view.
   */
  override fun invoke(status: String) {
    selectedOutcomeStatusDelegate.value = status
    viewDelegate.value = SandboxPickerView.TRIGGER
    armErrorDelegate.value = false
  }
}
