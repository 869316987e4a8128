/*
 * Function object that hides a validation error by setting the shared Compose flag to false.
 */
package me.didit.sdk.features.poa.ui

import androidx.compose.runtime.MutableState

private class ClearValidationError(
    private val showValidationError: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showValidationError.value = false
    }
}
