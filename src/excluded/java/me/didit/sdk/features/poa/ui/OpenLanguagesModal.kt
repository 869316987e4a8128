/*
 * Shows the languages modal by setting the shared visibility state to true.
 */
package me.didit.sdk.features.poa.ui

import androidx.compose.runtime.MutableState

private class OpenLanguagesModal(
    private val showLanguagesModal: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showLanguagesModal.value = true
    }
}
