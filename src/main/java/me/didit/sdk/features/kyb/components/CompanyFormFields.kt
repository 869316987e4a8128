/*
 * Holds the KYB company form. CompanyFormState carries every field as typed, and CompanyFormFields
 * draws one input per field, reporting each edit as a whole new copy of the state.
 * validateCompanyData checks a state, and firstErrorField picks the first failing key in form
 * order; that same key indexes fieldPositions. The composable keeps no form values of its own: the
 * caller owns the state, the error map and the positions map, and must pass the updated state back
 * after onStateChange for an edit to appear. Local flags open the country, US state, phone prefix,
 * currency and date pickers, which are drawn after the form column.
 */
package me.didit.sdk.features.kyb.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.didit.sdk.R
import me.didit.sdk.core.utils.CountryUtils
import me.didit.sdk.features.document.components.CountrySelectionModal
import me.didit.sdk.features.kyb.isUSCountry
import me.didit.sdk.features.kyb.splitSearchCountryCode
import me.didit.sdk.models.Country
import me.didit.sdk.ui.components.RemoteFlagView
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager
import java.text.SimpleDateFormat
import java.util.Currency
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToInt

/**
 * Values of the KYB company form, as typed. CompanyConfirmationScreen and ManualEntryScreen turn
 * them into KybCompanyData on submit.
 */
data class CompanyFormState(
    val companyName: String = "",
    val alternativeNames: String = "",
    val registrationNumber: String = "",
    val taxNumber: String = "",
    /** Country of the company, alpha-2 once picked in the form. */
    val countryCode: String = "",
    /** State code; the form asks for it only for a US company. */
    val region: String = "",
    val companyType: String = "",
    /** `YYYY-MM-DD`, or empty. */
    val incorporationDate: String = "",
    val legalEntityIdentifier: String = "",
    val locationOfRegistration: String = "",
    val legalAddress: String = "",
    val natureOfBusiness: String = "",
    val registeredCapitalAmount: String = "",
    val registeredCapitalCurrency: String = "",
    val website: String = "",
    val email: String = "",
    val phoneCountryCallingCode: String = "1",
    val phoneCountryAlpha2: String = "US",
    val phoneNationalNumber: String = "",
    val controlScheme: String = "",
) {
    /**
     * Seeds the form from the registry search: a search code such as "US-CA" gives country "US"
     * and region "CA".
     */
    constructor(companyName: String, registrationNumber: String, searchCountryCode: String) : this(
        companyName = companyName,
        registrationNumber = registrationNumber,
        countryCode = splitSearchCountryCode(searchCountryCode).first,
        region = splitSearchCountryCode(searchCountryCode).second,
    )
}

/** Field keys in form order; errors and recorded positions use these keys. */
private val FIELD_ORDER = listOf(
    "companyName", "alternativeNames", "registrationNumber", "taxNumber", "countryCode", "region",
    "companyType", "incorporationDate", "legalEntityIdentifier", "locationOfRegistration", "legalAddress",
    "natureOfBusiness", "registeredCapitalAmount", "website", "email", "phone", "controlScheme",
)

private val EMAIL_REGEX = Regex("^[^\\s@]+@[^\\s@]+\\.[^\\s@]+$")

/**
 * Company name and country are required, and a non-blank email must look like one. Returns a
 * message per failing field key; an empty map means the form may be submitted.
 */
fun validateCompanyData(
    state: CompanyFormState,
    requiredMsg: (String) -> String,
    invalidEmailMsg: String,
): Map<String, String> {
    // These three checks are the only rules, so every other field may be left empty. The keys are
    // the FIELD_ORDER keys, which lets firstErrorField order the result.
    val errors = mutableMapOf<String, String>()
    if (state.companyName.isBlank()) errors["companyName"] = requiredMsg("Company name")
    if (state.countryCode.isBlank()) errors["countryCode"] = requiredMsg("Country")
    // The email is trimmed before matching, so surrounding spaces pass. An email made only of
    // spaces counts as blank and is not checked at all.
    if (state.email.isNotBlank() && !EMAIL_REGEX.matches(state.email.trim())) errors["email"] = invalidEmailMsg
    return errors
}

/** The first field in form order that has an error, or null when there is none. */
fun firstErrorField(errors: Map<String, String>): String? =
    FIELD_ORDER.firstOrNull { it in errors } ?: errors.keys.firstOrNull()

/**
 * The company form: one labelled input per [CompanyFormState] field, with country, US state,
 * phone prefix, currency and incorporation-date pickers. Each edit hands a new state to
 * [onStateChange] and clears that field's error through [onFieldErrorCleared]. The vertical
 * position of every field inside the scrolling parent is written to [fieldPositions].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CompanyFormFields(
    state: CompanyFormState,
    onStateChange: (CompanyFormState) -> Unit,
    fieldErrors: Map<String, String>,
    onFieldErrorCleared: (String) -> Unit,
    enabled: Boolean,
    acceptedCountryCodes: List<String>,
    fieldPositions: MutableMap<String, Int>,
    modifier: Modifier = Modifier,
) {
    // Each flag opens one picker. The flags are held with remember, so they last only while this
    // composable stays in composition.
    var showCountryPicker by remember { mutableStateOf(false) }
    var showStatePicker by remember { mutableStateOf(false) }
    var showPhoneCountryPicker by remember { mutableStateOf(false) }
    var showCurrencyMenu by remember { mutableStateOf(false) }
    var showDatePicker by remember { mutableStateOf(false) }
    // Offset of the form inside the scrolling column; each field's offset is added to it.
    val formTop = remember { intArrayOf(0) }

    // Every ISO country code that Country.fromAlpha2 resolves, sorted by name. It is built once
    // and serves both the phone prefix picker and the company country picker when no accepted list
    // is given.
    val allCountries = remember {
        Locale.getISOCountries().mapNotNull { Country.fromAlpha2(it) }.sortedBy { it.name }
    }
    // An empty accepted list means any country may be picked. Otherwise each code goes through
    // fromAny, unresolved codes are dropped, and the list is rebuilt only when
    // acceptedCountryCodes changes.
    val countries = remember(acceptedCountryCodes) {
        if (acceptedCountryCodes.isEmpty()) allCountries
        else acceptedCountryCodes.mapNotNull { Country.fromAny(it) }.sortedBy { it.name }
    }
    // Null when the stored code is blank or does not resolve. The country selector then shows the
    // raw code instead of a name.
    val selectedCountry = remember(state.countryCode) {
        state.countryCode.takeIf { it.isNotBlank() }?.let { Country.fromAny(it) }
    }
    // Can be null for an unknown alpha-2 code. In that case the prefix button shows no flag.
    val phoneCountry = remember(state.phoneCountryAlpha2) { Country.fromAlpha2(state.phoneCountryAlpha2) }
    // The ISO 4217 codes known to the JVM, sorted alphabetically, for the currency menu.
    val currencies = remember { Currency.getAvailableCurrencies().map { it.currencyCode }.sorted() }

    // Every change passes through here, so an edit always clears the error of the key it was made
    // under. For example, changing either the phone prefix or the number clears the phone error.
    fun edit(key: String, newState: CompanyFormState) {
        onStateChange(newState)
        onFieldErrorCleared(key)
    }

    // Wraps content in a labelled FormField that takes its error text from fieldErrors. The
    // field's position is stored as the form's offset plus the field's offset inside the form;
    // with the form at 200 and the field at 350, the stored value is 550.
    @Composable
    fun field(key: String, label: String, content: @Composable () -> Unit) {
        FormField(
            label = label,
            error = fieldErrors[key],
            onPositioned = { y -> fieldPositions[key] = formTop[0] + y },
            content = content,
        )
    }

    // A text input bound to one key. update builds the new state from the typed text, and the
    // input shows the error style whenever fieldErrors holds that key.
    @Composable
    fun textField(
        key: String,
        label: String,
        placeholder: String,
        value: String,
        update: (String) -> CompanyFormState,
        keyboardType: KeyboardType = KeyboardType.Text,
        singleLine: Boolean = true,
    ) = field(key, label) {
        FormTextField(
            value = value,
            onValueChange = { edit(key, update(it)) },
            placeholder = placeholder,
            enabled = enabled,
            isError = fieldErrors[key] != null,
            keyboardType = keyboardType,
            singleLine = singleLine,
        )
    }

    // Stores the form's offset in its parent in formTop, which field adds to each field's own
    // offset.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .onGloballyPositioned { formTop[0] = it.positionInParent().y.roundToInt() },
        verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingLG),
    ) {
        // Each update lambda copies the state from this composition with only one field replaced.
        textField(
            "companyName", stringResource(R.string.kyb_editor_company_name),
            stringResource(R.string.kyb_field_company_name_placeholder), state.companyName,
            { state.copy(companyName = it) },
        )
        textField(
            "alternativeNames", stringResource(R.string.kyb_field_alternative_names),
            stringResource(R.string.kyb_field_alternative_names_placeholder), state.alternativeNames,
            { state.copy(alternativeNames = it) },
        )
        textField(
            "registrationNumber", stringResource(R.string.kyb_field_registration_number),
            stringResource(R.string.kyb_field_registration_number_placeholder), state.registrationNumber,
            { state.copy(registrationNumber = it) },
        )
        textField(
            "taxNumber", stringResource(R.string.kyb_documents_requirements_field_tax_number),
            stringResource(R.string.kyb_field_tax_number_placeholder), state.taxNumber,
            { state.copy(taxNumber = it) },
        )
        // Shows the resolved country name, or else the raw stored code, or else the select-country
        // prompt. It uses the prompt colour only when nothing is stored.
        field("countryCode", stringResource(R.string.kyb_search_country_label)) {
            SelectorBox(
                text = selectedCountry?.name ?: state.countryCode.ifBlank { stringResource(R.string.kyb_search_select_country) },
                isPlaceholder = selectedCountry == null && state.countryCode.isBlank(),
                enabled = enabled,
                onClick = { showCountryPicker = true },
                leading = selectedCountry?.let { country -> @Composable { RemoteFlagView(country.alpha2Code.lowercase(), 20.dp) } },
            )
        }
        // The state field appears only for a US company. The raw code is checked when it does not
        // resolve, and the comparison ignores case, so a stored "us" still shows the field.
        if (isUSCountry(selectedCountry?.alpha2Code ?: state.countryCode)) {
            field("region", stringResource(R.string.kyb_search_us_state_label)) {
                UsStateSelectorButton(state.region, { showStatePicker = true }, enabled = enabled)
            }
        }
        textField(
            "companyType", stringResource(R.string.kyb_documents_requirements_field_company_type),
            stringResource(R.string.kyb_field_company_type_placeholder), state.companyType,
            { state.copy(companyType = it) },
        )
        // The date cannot be typed. It can only be set through the date picker that this box
        // opens.
        field("incorporationDate", stringResource(R.string.kyb_documents_requirements_field_incorporation_date)) {
            SelectorBox(
                text = state.incorporationDate.ifBlank { "YYYY-MM-DD" },
                isPlaceholder = state.incorporationDate.isBlank(),
                enabled = enabled,
                onClick = { showDatePicker = true },
            )
        }
        textField(
            "legalEntityIdentifier", stringResource(R.string.kyb_field_legal_entity_identifier),
            stringResource(R.string.kyb_field_legal_entity_identifier_placeholder), state.legalEntityIdentifier,
            { state.copy(legalEntityIdentifier = it) },
        )
        textField(
            "locationOfRegistration", stringResource(R.string.kyb_documents_requirements_field_location_of_registration),
            stringResource(R.string.kyb_field_location_of_registration_placeholder), state.locationOfRegistration,
            { state.copy(locationOfRegistration = it) },
        )
        textField(
            "legalAddress", stringResource(R.string.kyb_documents_requirements_field_registered_address),
            stringResource(R.string.kyb_field_legal_address_placeholder), state.legalAddress,
            { state.copy(legalAddress = it) }, singleLine = false,
        )
        textField(
            "natureOfBusiness", stringResource(R.string.kyb_field_nature_of_business),
            stringResource(R.string.kyb_field_nature_of_business_placeholder), state.natureOfBusiness,
            { state.copy(natureOfBusiness = it) }, singleLine = false,
        )
        // Amount and currency share one key. Picking a currency therefore clears the amount's
        // error, and both share one recorded position.
        field("registeredCapitalAmount", stringResource(R.string.kyb_field_registered_capital)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Only the keyboard is numeric. The text is stored as typed, with no check that it
                // is a number.
                FormTextField(
                    value = state.registeredCapitalAmount,
                    onValueChange = { edit("registeredCapitalAmount", state.copy(registeredCapitalAmount = it)) },
                    placeholder = stringResource(R.string.kyb_field_capital_amount_placeholder),
                    enabled = enabled,
                    isError = fieldErrors["registeredCapitalAmount"] != null,
                    keyboardType = KeyboardType.Decimal,
                    modifier = Modifier.weight(1f),
                )
                Box {
                    SelectorBox(
                        text = state.registeredCapitalCurrency.ifBlank { "—" },
                        isPlaceholder = state.registeredCapitalCurrency.isBlank(),
                        enabled = enabled,
                        onClick = { showCurrencyMenu = true },
                        modifier = Modifier.width(110.dp),
                    )
                    // Capped at 320dp tall, so the long currency list scrolls inside the menu.
                    DropdownMenu(
                        expanded = showCurrencyMenu,
                        onDismissRequest = { showCurrencyMenu = false },
                        modifier = Modifier.heightIn(max = 320.dp),
                    ) {
                        // Choosing a code closes the menu and stores the code in
                        // registeredCapitalCurrency under the amount's key.
                        currencies.forEach { code ->
                            DropdownMenuItem(
                                text = { Text(code, style = DiditTypography.body) },
                                onClick = {
                                    showCurrencyMenu = false
                                    edit("registeredCapitalAmount", state.copy(registeredCapitalCurrency = code))
                                },
                            )
                        }
                    }
                }
            }
        }
        // The website and email fields only change the keyboard type. The email format is checked
        // later by validateCompanyData, and the website is not checked.
        textField(
            "website", stringResource(R.string.kyb_field_website),
            stringResource(R.string.kyb_field_website_placeholder), state.website,
            { state.copy(website = it) }, KeyboardType.Uri,
        )
        textField(
            "email", stringResource(R.string.kyb_editor_email),
            stringResource(R.string.kyb_field_email_placeholder), state.email,
            { state.copy(email = it) }, KeyboardType.Email,
        )
        // Prefix and number share the phone key, which matches the phone entry in FIELD_ORDER.
        field("phone", stringResource(R.string.kyb_field_phone)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Always styled as a chosen value, because the prefix starts at +1 for US.
                SelectorBox(
                    text = "+${state.phoneCountryCallingCode}",
                    isPlaceholder = false,
                    enabled = enabled,
                    onClick = { showPhoneCountryPicker = true },
                    modifier = Modifier.width(120.dp),
                    leading = phoneCountry?.let { country -> @Composable { RemoteFlagView(country.alpha2Code.lowercase(), 20.dp) } },
                )
                FormTextField(
                    value = state.phoneNationalNumber,
                    onValueChange = { edit("phone", state.copy(phoneNationalNumber = it)) },
                    placeholder = stringResource(R.string.kyb_field_phone_placeholder),
                    enabled = enabled,
                    isError = fieldErrors["phone"] != null,
                    keyboardType = KeyboardType.Phone,
                    modifier = Modifier.weight(1f),
                )
            }
        }
        // Multi-line, like the legal address and nature of business fields.
        textField(
            "controlScheme", stringResource(R.string.kyb_field_control_scheme),
            stringResource(R.string.kyb_field_control_scheme_placeholder), state.controlScheme,
            { state.copy(controlScheme = it) }, singleLine = false,
        )
    }

    // The company country picker lists only the accepted countries, or every country when none are
    // given.
    if (showCountryPicker) {
        CountrySelectionModal(
            countries = countries,
            selectedCountry = selectedCountry,
            preselectedCountry = selectedCountry,
            onCountrySelected = { country ->
                // A state only belongs to a US company, so another country clears it.
                val region = if (isUSCountry(country.alpha2Code)) state.region else ""
                edit("countryCode", state.copy(countryCode = country.alpha2Code, region = region))
                showCountryPicker = false
            },
            onDismiss = { showCountryPicker = false },
        )
    }

    // Choosing a state stores its two-letter code in region and clears the region error.
    if (showStatePicker) {
        UsStateSelectionModal(
            selectedStateCode = state.region,
            onStateSelected = { usState -> edit("region", state.copy(region = usState.code)) },
            onDismiss = { showStatePicker = false },
        )
    }

    // The phone prefix may come from any country, not only accepted ones. When no calling code is
    // known for the chosen country, the alpha-2 code changes but the previous calling code is
    // kept.
    if (showPhoneCountryPicker) {
        CountrySelectionModal(
            countries = allCountries,
            selectedCountry = phoneCountry,
            preselectedCountry = phoneCountry,
            onCountrySelected = { country ->
                val callingCode = CountryUtils.alpha2ToCallingCode(country.alpha2Code) ?: state.phoneCountryCallingCode
                edit("phone", state.copy(phoneCountryAlpha2 = country.alpha2Code, phoneCountryCallingCode = callingCode))
                showPhoneCountryPicker = false
            },
            onDismiss = { showPhoneCountryPicker = false },
        )
    }

    if (showDatePicker) {
        // Starts on the stored date if it parses, and otherwise with no day selected. This state
        // is remembered only while the dialog is shown, so each opening starts again from the
        // stored date.
        val pickerState = rememberDatePickerState(initialSelectedDateMillis = parseIsoDate(state.incorporationDate))
        DatePickerDialog(
            onDismissRequest = { showDatePicker = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        pickerState.selectedDateMillis?.let {
                            // Only a chosen day is stored. Pressing OK with no selection just
                            // closes the dialog.
                            edit("incorporationDate", state.copy(incorporationDate = formatIsoDate(it)))
                        }
                        showDatePicker = false
                    },
                ) {
                    Text("OK", color = ThemeManager.primary)
                }
            },
            dismissButton = {
                TextButton(onClick = { showDatePicker = false }) {
                    Text("Cancel", color = ThemeManager.secondary)
                }
            },
        ) {
            // The selection stays inside pickerState until OK copies it into the form.
            DatePicker(state = pickerState)
        }
    }
}

/**
 * Puts the uppercase label above the content and the error text below it. It reports its y offset
 * within the form column; the caller adds the form's own offset to that.
 */
@Composable
private fun FormField(
    label: String,
    error: String?,
    onPositioned: (Int) -> Unit,
    content: @Composable () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .onGloballyPositioned { onPositioned(it.positionInParent().y.roundToInt()) },
    ) {
        Text(
            text = label.uppercase(),
            modifier = Modifier.padding(start = 8.dp, bottom = 8.dp),
            color = ThemeManager.surface1,
            style = DiditTypography.smallCaption.copy(fontWeight = FontWeight.SemiBold),
        )
        content()
        // Shown only while fieldErrors holds a message for this field. Editing the field removes
        // the message through onFieldErrorCleared.
        if (error != null) {
            Text(
                text = error,
                modifier = Modifier.padding(start = 8.dp, top = 4.dp),
                color = Color(0xFFE53E3E),
                style = DiditTypography.smallCaption,
            )
        }
    }
}

/**
 * A themed outlined input. The modifier defaults to full width, while the Row callers pass a
 * weight instead.
 */
@Composable
private fun FormTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    enabled: Boolean,
    isError: Boolean,
    keyboardType: KeyboardType = KeyboardType.Text,
    singleLine: Boolean = true,
    modifier: Modifier = Modifier.fillMaxWidth(),
) {
    // The container is surface2 in every state so the input matches SelectorBox. Only the border
    // colour changes with focus.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        enabled = enabled,
        isError = isError,
        singleLine = singleLine,
        textStyle = DiditTypography.body.copy(color = ThemeManager.pillText),
        placeholder = { Text(placeholder, fontSize = 14.sp) },
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        shape = RoundedCornerShape(ThemeManager.radiusButton),
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = ThemeManager.button1,
            unfocusedBorderColor = ThemeManager.surface2,
            focusedContainerColor = ThemeManager.surface2,
            unfocusedContainerColor = ThemeManager.surface2,
            disabledContainerColor = ThemeManager.surface2,
            cursorColor = ThemeManager.button1,
            focusedPlaceholderColor = ThemeManager.placeholder,
            unfocusedPlaceholderColor = ThemeManager.placeholder,
        ),
    )
}

/** A clickable box that shows the current choice (or a prompt) with a down arrow. */
@Composable
private fun SelectorBox(
    text: String,
    isPlaceholder: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier.fillMaxWidth(),
    leading: (@Composable () -> Unit)? = null,
) {
    // clip comes before background and clickable so the fill and the ripple follow the rounded
    // corners. When disabled, the box ignores taps but looks the same.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(ThemeManager.radiusButton))
            .background(ThemeManager.surface2)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Optional leading slot, which the callers use for a country flag.
        leading?.invoke()
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            color = if (isPlaceholder) ThemeManager.placeholder else ThemeManager.pillText,
            maxLines = 1,
            style = DiditTypography.body,
        )
        Icon(
            imageVector = Icons.Default.KeyboardArrowDown,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = ThemeManager.pillText,
        )
    }
}

/**
 * Creates a new formatter on each call, fixed to UTC and Locale.US, so the text date matches the
 * picker's UTC milliseconds. For example, 2020-01-15 maps to midnight UTC of that day and back.
 */
private fun isoDateFormat() = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

/** The date picker works in UTC milliseconds; the form keeps `YYYY-MM-DD`. */
private fun formatIsoDate(millis: Long): String = isoDateFormat().format(millis)

/**
 * Blank text gives null. Text that fails to parse also gives null, through runCatching, instead of
 * throwing.
 */
private fun parseIsoDate(value: String): Long? =
    value.takeIf { it.isNotBlank() }?.let { runCatching { isoDateFormat().parse(it)?.time }.getOrNull() }
