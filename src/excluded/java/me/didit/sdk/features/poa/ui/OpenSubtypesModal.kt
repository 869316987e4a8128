/*
 * Shows the subtypes modal by setting the shared visibility state to true.
 */
package me.didit.sdk.features.poa.ui

import androidx.compose.runtime.MutableState

private class OpenSubtypesModal(
    private val showSubtypesModal: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showSubtypesModal.value = true
    }
}
