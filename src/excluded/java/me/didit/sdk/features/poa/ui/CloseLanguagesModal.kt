/*
 * Hides the languages modal by clearing the shared visibility state it wraps.
 */
package me.didit.sdk.features.poa.ui

import androidx.compose.runtime.MutableState

private class CloseLanguagesModal(
    private val showLanguagesModal: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showLanguagesModal.value = false
    }
}
