package me.didit.sdk.features.questionnaire.components.inputs

import androidx.compose.runtime.MutableState

/** Mirrors the password field value into the dialog state. */
internal class PasswordChangeAction(
    private val passwordText: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        // Holds the raw text that SubmitPendingFileAction later stores as the password.
        passwordText.value = value
    }
}
