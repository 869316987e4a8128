/*
 * Hides the subtypes modal by clearing the shared visibility state it wraps.
 */
package me.didit.sdk.features.poa.ui

import androidx.compose.runtime.MutableState

private class CloseSubtypesModal(
    private val showSubtypesModal: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showSubtypesModal.value = false
    }
}
