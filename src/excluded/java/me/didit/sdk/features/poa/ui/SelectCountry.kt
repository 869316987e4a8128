/*
 * Stores the country passed at each call in the shared selection state, replacing any earlier
 * choice.
 */
package me.didit.sdk.features.poa.ui

import androidx.compose.runtime.MutableState
import me.didit.sdk.models.Country

private class SelectCountry(
    private val selectedCountry: MutableState<Country?>
) : (Country) -> Unit {

    override fun invoke(country: Country) {
        selectedCountry.value = country
    }
}
