/*
 * Text-change callback that copies each new value straight into the password holder, with no
 * trimming or validation.
 */
package me.didit.sdk.features.document.ui

import androidx.compose.runtime.MutableState

private class PasswordFieldChangeHandler(
    private val passwordFieldValue: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(newValue: String) {
        passwordFieldValue.value = newValue
    }
}
