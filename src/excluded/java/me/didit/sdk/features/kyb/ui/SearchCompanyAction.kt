/*
 * Starts a company search from the form state. With no country selected it does nothing. Otherwise
 * it hides the keyboard, clears focus and any earlier coordinator error, builds a search country
 * code, and launches searchCompany in the given scope with the trimmed name and registration
 * number.
 */
package me.didit.sdk.features.kyb.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import me.didit.sdk.features.kyb.KybCoordinator
import me.didit.sdk.features.kyb.buildSearchCountryCode
import me.didit.sdk.models.Country
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Lambda

private class SearchCompanyAction(private val keyboardController: SoftwareKeyboardController?, private val focusManager: FocusManager, private val coordinator: KybCoordinator, private val scope: CoroutineScope, private val selectedCountryState: MutableState<Country?>, private val selectedUsStateState: MutableState<String?>, private val companyNameState: MutableState<String>, private val registrationNumberState: MutableState<String>) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        // Returns before the keyboard, focus or error state is touched, so a search without a
        // country leaves the screen unchanged.
        val country = getSelectedCountry(selectedCountryState) ?: return
        keyboardController?.hide()
        focusManager.clearFocus()
        coordinator.clearError()
        // Combines the country's alpha-2 code with the selected US state, which may be null; the
        // resulting format is decided by buildSearchCountryCode.
        val countryCode = buildSearchCountryCode(country.alpha2Code, getSelectedUsState(selectedUsStateState))
        // The name and number are read inside the coroutine, so they reflect the states at the
        // time it runs; both lose any surrounding whitespace.
        scope.launch {
            coordinator.searchCompany(
                countryCode = countryCode,
                companyName = getCompanyName(companyNameState).trim(),
                registrationNumber = getRegistrationNumber(registrationNumberState).trim()
            )
        }
    }
}
