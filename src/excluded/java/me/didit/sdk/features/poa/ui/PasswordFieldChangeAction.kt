package me.didit.sdk.features.poa.ui

import androidx.compose.runtime.MutableState

/**
 * Stores the new text of the password field.
 */
private class PasswordFieldChangeAction(
    private val passwordFieldValue: MutableState<String>,
) : Function1<String, Unit> {
  override fun invoke(newValue: String) {
    // No trimming or checking here; empty text is only rejected on submit.
    this.passwordFieldValue.value = newValue
  }
}
