/*
 * Callback that clears the validation-error flag; calling it while already hidden changes nothing.
 */
package me.didit.sdk.features.document.ui

import androidx.compose.runtime.MutableState

private class HideValidationErrorAction(
    private val showValidationError: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showValidationError.value = false
    }
}
