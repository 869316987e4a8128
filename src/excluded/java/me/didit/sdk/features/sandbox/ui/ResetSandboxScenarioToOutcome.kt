package me.didit.sdk.features.sandbox.ui

import androidx.compose.runtime.MutableState

/**
 * Returns to the outcome view and clears any arm error.
 */
internal class ResetSandboxScenarioToOutcome(
  private val viewDelegate: MutableState<SandboxPickerView>,
  private val armErrorDelegate: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    // Both values reset together, so going back never carries a stale arm error into the outcome
    // view.
    viewDelegate.value = SandboxPickerView.OUTCOME
    armErrorDelegate.value = false
  }
}
