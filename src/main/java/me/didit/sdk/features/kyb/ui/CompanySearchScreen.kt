/*
 * Shows a form where the user picks a registry country, adds a US state when the country requires
 * one, and enters a company name and/or registration number, then asks KybCoordinator to run a
 * company search. Each input starts either from the coordinator's saved search values or from the
 * session's expected KYB details. The country is chosen once, after the first frame, by a fallback
 * chain. Loading and error state are read from coordinator flows, and while loading a spinner
 * replaces the form. If expected details name a country plus a name or number and nothing was
 * saved, the search fires on its own once every field matches those details.
 */
package me.didit.sdk.features.kyb.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import me.didit.sdk.R
import me.didit.sdk.core.utils.CountryUtils
import me.didit.sdk.core.utils.GeolocationManager
import me.didit.sdk.features.document.components.CountrySelectionModal
import me.didit.sdk.features.kyb.KybCoordinator
import me.didit.sdk.features.kyb.buildSearchCountryCode
import me.didit.sdk.features.kyb.components.UsStateSelectionModal
import me.didit.sdk.features.kyb.components.UsStateSelectorButton
import me.didit.sdk.features.kyb.isUSCountry
import me.didit.sdk.features.kyb.splitSearchCountryCode
import me.didit.sdk.models.Country
import me.didit.sdk.ui.components.FeatureStepsHeader
import me.didit.sdk.ui.components.PoweredByView
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.components.RemoteFlagView
import me.didit.sdk.ui.components.ScreenContainer
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager
import java.util.Locale

/**
 * All form state lives in remembered local state. The only thing written back to the coordinator
 * is the searchCompany call, made either by the auto-search effect or by the primary button.
 */
@Composable
internal fun CompanySearchScreen(
    coordinator: KybCoordinator,
    currentStep: Int,
    totalSteps: Int,
    onClose: (() -> Unit)? = null,
) {
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val isLoading by coordinator.isLoading.collectAsState()
    val errorMessage by coordinator.errorMessage.collectAsState()
    // remember has no keys, so the list is read on first composition only, and later changes in
    // the coordinator are not picked up here.
    val acceptedCountries = remember { coordinator.acceptedCountries }

    // Accepted countries, or every ISO country when none are configured.
    val countries = remember(acceptedCountries) {
        // Codes that CountryUtils cannot map to alpha-3, or that Country.fromAny cannot resolve,
        // are dropped. The list is sorted by name for the picker.
        if (acceptedCountries.isEmpty()) {
            Locale.getISOCountries().mapNotNull { alpha2 ->
                CountryUtils.alpha2ToAlpha3(alpha2)?.let { Country.from(it) }
            }.sortedBy { it.name }
        } else {
            acceptedCountries.mapNotNull { Country.fromAny(it) }.sortedBy { it.name }
        }
    }

    // Split the expected registry country into country and US state codes.
    val assertedDetails = remember { coordinator.sessionStepData?.kybExpectedDetails }
    // Not remembered, but its input is, so the pair stays stable. The lock check below uppercases
    // only the selected country's code, so the lock engages only if this country part is already
    // uppercase.
    val (expectedCountryAlpha2, expectedStateCode) =
        splitSearchCountryCode(assertedDetails?.registryCountry)
    val assertedCompanyName = remember { assertedDetails?.companyName.orEmpty() }
    val assertedRegistrationNumber = remember { assertedDetails?.registrationNumber.orEmpty() }

    // Snapshots of the coordinator's stored search inputs, taken on first composition and not
    // updated afterwards.
    val savedCompanyName = remember { coordinator.searchCompanyName.value }
    val savedRegistrationNumber = remember { coordinator.searchRegistrationNumber.value }
    val savedSearchCountry = remember { coordinator.searchCountry.value.orEmpty() }
    val (savedCountryAlpha2, savedStateCode) = splitSearchCountryCode(savedSearchCountry)

    // A single switch covers both text fields. For example, a saved country "GB" with a blank
    // saved name and number still counts as a saved search, so both fields start empty instead of
    // taking the asserted name and number.
    val hasSavedSearch = savedSearchCountry.isNotEmpty() ||
        savedCompanyName.isNotBlank() ||
        savedRegistrationNumber.isNotBlank()

    // Saved search values win over the expected details.
    var companyName by remember {
        mutableStateOf(
            if (hasSavedSearch) savedCompanyName
            else assertedCompanyName
        )
    }
    var registrationNumber by remember {
        mutableStateOf(
            if (hasSavedSearch) savedRegistrationNumber
            else assertedRegistrationNumber
        )
    }
    // Unlike the text fields, the state is chosen on its own: a non-empty saved state code wins,
    // else the expected state code is used, which may be empty.
    var selectedStateCode by remember {
        mutableStateOf(
            if (savedStateCode.isNotEmpty()) savedStateCode else expectedStateCode
        )
    }
    var showCountryPicker by remember { mutableStateOf(false) }
    var showStatePicker by remember { mutableStateOf(false) }
    // Starts as null and is filled by the fallback effect below, so the first frame shows the
    // "select country" placeholder.
    var selectedCountry by remember { mutableStateOf<Country?>(null) }

    // False while no country is selected.
    val requiresUsState = selectedCountry?.let { isUSCountry(it.alpha2Code) } ?: false
    // When the selected country equals the expected registry country, the picker row stops being
    // clickable and loses its arrow. If the fallback chain ended on a different country, for
    // example because the expected one is not in the list, the picker stays open.
    val isCountryLockedByExpectedDetails = expectedCountryAlpha2.isNotEmpty() &&
        selectedCountry?.alpha2Code?.uppercase(Locale.ROOT) == expectedCountryAlpha2
    // The state button is disabled only when the country is locked and the expected details also
    // carry a state code.
    val isRegionLockedByExpectedDetails =
        isCountryLockedByExpectedDetails && expectedStateCode.isNotEmpty()

    // Makes the fallback chain run at most once while this remembered state lives.
    var hasInitializedCountry by remember { mutableStateOf(false) }

    // Default-country fallback chain.
    LaunchedEffect(Unit) {
        if (hasInitializedCountry) return@LaunchedEffect
        hasInitializedCountry = true
        // Skips the chain if a country is already set or there is nothing to choose from.
        if (selectedCountry != null || countries.isEmpty()) return@LaunchedEffect

        // 1. Previously saved search country.
        if (savedCountryAlpha2.isNotEmpty()) {
            // The saved code is tried as alpha-2 first, then through Country.from. The result must
            // also be in the countries list, matched by code, so a saved country that is no longer
            // accepted falls through to step 2.
            val match = (Country.fromAlpha2(savedCountryAlpha2) ?: Country.from(savedCountryAlpha2))
                ?.let { country -> countries.find { it.code == country.code } }
            if (match != null) {
                selectedCountry = match
                return@LaunchedEffect
            }
        }

        // 2. Expected registry country, else the session's expected country.
        val expectedCountryCode = expectedCountryAlpha2.takeIf { it.isNotEmpty() }
            ?: coordinator.sessionStepData?.countryExpected
        if (expectedCountryCode != null) {
            // The lookup order is reversed from step 1: Country.from first, then
            // Country.fromAlpha2.
            val match = (Country.from(expectedCountryCode) ?: Country.fromAlpha2(expectedCountryCode))
                ?.let { country -> countries.find { it.code == country.code } }
            if (match != null) {
                selectedCountry = match
                return@LaunchedEffect
            }
        }

        // 3. Detected country.
        GeolocationManager.detectedCountry.value?.let { detected ->
            val match = Country.fromAlpha2(detected)
                ?.let { country -> countries.find { it.code == country.code } }
            if (match != null) {
                selectedCountry = match
                return@LaunchedEffect
            }
        }

        // 4. Device-locale country.
        val localeAlpha2 = Locale.getDefault().country.uppercase()
        countries.find { it.alpha2Code.uppercase() == localeAlpha2 }?.let { selectedCountry = it }
    }

    // Starts detection only if no attempt has been recorded. Its result feeds nothing on this
    // screen except step 3 of the chain above.
    LaunchedEffect(Unit) {
        if (!GeolocationManager.detectionAttempted.value) {
            GeolocationManager.detectCountry()
        }
    }

    // A search needs a country, plus either a non-blank registration number or a name of at least
    // 3 characters after trimming, plus a state for the US. For example, " ab " trims to length 2,
    // so it fails unless a number is given.
    val canSearch = selectedCountry != null &&
        (registrationNumber.isNotBlank() || companyName.trim().length >= 3) &&
        (!requiresUsState || selectedStateCode.isNotBlank())
    // Built only from remembered values, so it holds the same value for the life of the screen.
    val shouldAutoSearch = expectedCountryAlpha2.isNotEmpty() &&
        (assertedCompanyName.isNotEmpty() || assertedRegistrationNumber.isNotEmpty()) &&
        !hasSavedSearch

    // Makes the automatic search run at most once.
    var hasAutoSearched by remember { mutableStateOf(false) }

    // Re-evaluates whenever the country, state, text fields or loading flag change, so it can fire
    // as soon as the fallback chain sets the expected country.
    LaunchedEffect(
        selectedCountry,
        selectedStateCode,
        companyName,
        registrationNumber,
        isLoading,
    ) {
        if (!shouldAutoSearch || hasAutoSearched || isLoading) return@LaunchedEffect
        // Fires only while the country is locked to the expected one and the state, name and
        // number all still equal the expected values. After any user edit, the search stays
        // manual.
        if (!isCountryLockedByExpectedDetails ||
            selectedStateCode != expectedStateCode ||
            companyName != assertedCompanyName ||
            registrationNumber != assertedRegistrationNumber ||
            !canSearch
        ) return@LaunchedEffect

        // Set before the call, so reruns of this effect caused by recomposition during the search
        // return at the guard above.
        hasAutoSearched = true
        val country = selectedCountry ?: return@LaunchedEffect
        // Sends the same inputs as the manual search: alpha-2 plus state combined into one code,
        // and trimmed texts.
        coordinator.searchCompany(
            buildSearchCountryCode(country.alpha2Code, selectedStateCode),
            companyName.trim(),
            registrationNumber.trim(),
        )
    }

    // Runs on the composition's coroutine scope rather than inside an effect. Does nothing when no
    // country is selected. The button reaches this only when canSearch holds and nothing is
    // loading.
    val doSearch: () -> Unit = {
        keyboardController?.hide()
        focusManager.clearFocus()
        selectedCountry?.let { country ->
            scope.launch {
                coordinator.searchCompany(
                    buildSearchCountryCode(country.alpha2Code, selectedStateCode),
                    companyName.trim(),
                    registrationNumber.trim(),
                )
            }
        }
    }

    // A tap anywhere outside the inputs drops focus and hides the keyboard.
    ScreenContainer(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(Unit) {
                detectTapGestures(onTap = {
                    focusManager.clearFocus()
                    keyboardController?.hide()
                })
            }
            .padding(horizontal = DiditDimensions.spacingXL),
    ) {
        FeatureStepsHeader(currentStep = currentStep, totalSteps = totalSteps, onClose = onClose)
        Spacer(modifier = Modifier.height(DiditDimensions.spacingLG))
        Text(
            text = stringResource(R.string.kyb_search_title),
            color = ThemeManager.primary,
            style = DiditTypography.title,
        )
        Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))
        Text(
            text = stringResource(R.string.kyb_search_description),
            color = ThemeManager.secondary,
            style = DiditTypography.body,
        )

        // While loading, the inputs are removed entirely so they cannot be edited. weight(1f)
        // keeps the button and footer at the bottom.
        if (isLoading) {
            Column(
                modifier = Modifier.fillMaxWidth().weight(1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(40.dp),
                    color = ThemeManager.panel,
                    strokeWidth = 2.5.dp,
                )
                Spacer(modifier = Modifier.height(DiditDimensions.spacingLG))
                Text(
                    text = stringResource(R.string.kyb_search_searching),
                    color = ThemeManager.surface1,
                    style = DiditTypography.body,
                )
            }
        } else {
            // The form takes the remaining height and scrolls when it is taller than that.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .verticalScroll(rememberScrollState()),
            ) {
                Spacer(modifier = Modifier.height(24.dp))
                Text(
                    text = stringResource(R.string.kyb_search_country_label).uppercase(),
                    modifier = Modifier.padding(start = 8.dp, bottom = 8.dp),
                    color = ThemeManager.surface1,
                    style = DiditTypography.smallCaption.copy(fontWeight = FontWeight.SemiBold),
                )
                // Focus is cleared before the modal opens so the keyboard does not stay over it.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(ThemeManager.radiusButton))
                        .background(ThemeManager.surface2)
                        .clickable(enabled = !isCountryLockedByExpectedDetails) {
                            focusManager.clearFocus()
                            showCountryPicker = true
                        }
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Row(
                        modifier = Modifier.weight(1f),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        selectedCountry?.let { country ->
                            RemoteFlagView(country.alpha2Code.lowercase(), 20.dp)
                        }
                        Text(
                            text = selectedCountry?.name
                                ?: stringResource(R.string.kyb_search_select_country),
                            color = if (selectedCountry != null) ThemeManager.pillText
                                    else ThemeManager.secondary,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                            style = DiditTypography.body.copy(fontWeight = FontWeight.SemiBold),
                        )
                    }
                    // The missing arrow is the only visual sign that the locked country cannot be
                    // changed.
                    if (!isCountryLockedByExpectedDetails) {
                        Icon(
                            imageVector = Icons.Default.KeyboardArrowDown,
                            contentDescription = null,
                            modifier = Modifier.padding(start = 12.dp).size(20.dp),
                            tint = ThemeManager.pillText,
                        )
                    }
                }

                // The state selector appears only when the selected country is the US.
                if (requiresUsState) {
                    Spacer(modifier = Modifier.height(24.dp))
                    Text(
                        text = stringResource(R.string.kyb_search_us_state_label).uppercase(),
                        modifier = Modifier.padding(start = 8.dp, bottom = 8.dp),
                        color = ThemeManager.surface1,
                        style = DiditTypography.smallCaption.copy(fontWeight = FontWeight.SemiBold),
                    )
                    // Disabled only when both the country and the state come from the expected
                    // details.
                    UsStateSelectorButton(
                        selectedStateCode,
                        {
                            focusManager.clearFocus()
                            showStatePicker = true
                        },
                        enabled = !isRegionLockedByExpectedDetails,
                    )
                }

                Spacer(modifier = Modifier.height(24.dp))
                Text(
                    text = stringResource(R.string.kyb_editor_company_name).uppercase(),
                    modifier = Modifier.padding(start = 8.dp, bottom = 8.dp),
                    color = ThemeManager.surface1,
                    style = DiditTypography.smallCaption.copy(fontWeight = FontWeight.SemiBold),
                )
                // Text fields unlock once a country (and, for the US, a state) is chosen.
                val selectionFieldsEnabled = selectedCountry != null &&
                    (!requiresUsState || selectedStateCode.isNotBlank())
                // The keyboard's Done action only closes the keyboard and never starts a search.
                SearchTextField(
                    value = companyName,
                    onValueChange = { companyName = it },
                    placeholder = stringResource(R.string.kyb_field_company_name_placeholder),
                    enabled = selectionFieldsEnabled,
                    onDone = {
                        keyboardController?.hide()
                        focusManager.clearFocus()
                    },
                )

                Spacer(modifier = Modifier.height(24.dp))
                Text(
                    text = stringResource(R.string.kyb_field_registration_number).uppercase(),
                    modifier = Modifier.padding(start = 8.dp, bottom = 8.dp),
                    color = ThemeManager.surface1,
                    style = DiditTypography.smallCaption.copy(fontWeight = FontWeight.SemiBold),
                )
                SearchTextField(
                    value = registrationNumber,
                    onValueChange = { registrationNumber = it },
                    placeholder = stringResource(R.string.kyb_field_registration_number_placeholder),
                    enabled = selectionFieldsEnabled,
                    onDone = {
                        keyboardController?.hide()
                        focusManager.clearFocus()
                    },
                )

                // Coordinator errors appear under the fields, and only when not loading, since the
                // loading branch replaces this whole column.
                errorMessage?.let { error ->
                    Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))
                    Text(
                        text = error,
                        color = Color(0xFFE53E3E),
                        style = DiditTypography.smallCaption,
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))

        // The label switches to the searching text while loading, and the button is disabled then.
        PrimaryButton(
            text = if (isLoading) stringResource(R.string.kyb_search_searching)
                   else stringResource(R.string.kyb_search_button),
            onClick = doSearch,
            modifier = Modifier.fillMaxWidth(),
            enabled = canSearch && !isLoading,
        )

        Spacer(modifier = Modifier.height(DiditDimensions.spacingMD))
        PoweredByView(Modifier.fillMaxWidth())
        Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))
    }

    // Drawn after ScreenContainer so the modal sits on top of the form.
    if (showCountryPicker) {
        // The current selection is also passed as preselectedCountry.
        CountrySelectionModal(
            countries = countries,
            selectedCountry = selectedCountry,
            preselectedCountry = selectedCountry,
            onCountrySelected = { country ->
                selectedCountry = country
                // A non-US country has no state.
                if (!isUSCountry(country.alpha2Code)) {
                    // Choosing the US keeps the current state code. Moving to a non-US country and
                    // back to the US leaves it blank, so a new state must be picked before the
                    // fields unlock.
                    selectedStateCode = ""
                }
                showCountryPicker = false
            },
            onDismiss = { showCountryPicker = false },
        )
    }

    // Selecting a state only updates the code, and showStatePicker is cleared only through
    // onDismiss.
    if (showStatePicker) {
        UsStateSelectionModal(
            selectedStateCode = selectedStateCode,
            onStateSelected = { state -> selectedStateCode = state.code },
            onDismiss = { showStatePicker = false },
        )
    }
}

/**
 * A single-line BasicTextField with a rounded, filled decoration. When disabled, the text and
 * border drop to 0.5 alpha. The placeholder is drawn at alpha × 0.5, which is 0.5 when enabled and
 * 0.25 when disabled.
 */
@Composable
private fun SearchTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    enabled: Boolean,
    onDone: () -> Unit,
) {
    val alpha = if (enabled) 1f else 0.5f
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        enabled = enabled,
        textStyle = DiditTypography.body.copy(color = ThemeManager.pillText.copy(alpha = alpha)),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = { onDone() }),
        singleLine = true,
        cursorBrush = SolidColor(ThemeManager.button1),
        decorationBox = { innerTextField ->
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(
                        2.dp,
                        ThemeManager.surface2.copy(alpha = alpha),
                        RoundedCornerShape(ThemeManager.radiusButton),
                    )
                    .clip(RoundedCornerShape(ThemeManager.radiusButton))
                    .background(ThemeManager.surface2)
                    .padding(16.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                // The placeholder shows only for an empty string, so a value of spaces hides it.
                // It is drawn in the same Box beneath the input text.
                if (value.isEmpty()) {
                    Text(
                        text = placeholder,
                        color = ThemeManager.pillText.copy(alpha = alpha * 0.5f),
                        style = DiditTypography.body,
                    )
                }
                innerTextField()
            }
        },
    )
}
