/*
 * Hides the country selector by clearing the shared visibility state it wraps.
 */
package me.didit.sdk.features.poa.ui

import androidx.compose.runtime.MutableState

private class CloseCountrySelector(
    private val showCountrySelector: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showCountrySelector.value = false
    }
}
