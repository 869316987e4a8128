/*
 * Shows the country selector only when country selection is needed; otherwise invoking it leaves
 * the visibility state unchanged.
 */
package me.didit.sdk.features.poa.ui

import androidx.compose.runtime.MutableState

private class OpenCountrySelectorIfNeeded(
    private val needsCountrySelection: Boolean,
    private val showCountrySelector: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        if (needsCountrySelection) {
            showCountrySelector.value = true
        }
    }
}
