package me.didit.sdk.features.questionnaire.components.inputs

import androidx.compose.runtime.MutableState

/** Cancels the password dialog and clears its local text. */
internal class DismissPasswordAction(
    private val showPasswordDialog: MutableState<Boolean>,
    private val passwordText: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Pending file data is left untouched, and no file is added to the list.
        showPasswordDialog.value = false
        passwordText.value = ""
    }
}
