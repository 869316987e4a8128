/*
 * Shows a scrollable Compose form for adding or editing one party (a person or a company) in a
 * party section, and passes the result to onSave once validation passes. All form data lives in
 * remembered state inside KeyPersonEditor. The ownership text box and slider keep each other in
 * sync. fieldErrors holds one message per field key: editing a field removes its key, and a submit
 * replaces the whole map with the output of validateEditorFields plus the ownership-text checks.
 * One country modal serves both the nationality and country-of-incorporation pickers. The private
 * helpers below only draw labels, inputs, tabs, chips and the picker row from values the editor
 * passes in.
 */
package me.didit.sdk.features.kyb.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.didit.sdk.R
import me.didit.sdk.core.utils.CountryUtils
import me.didit.sdk.features.document.components.CountrySelectionModal
import me.didit.sdk.models.Country
import me.didit.sdk.models.kyb.KybKeyPersonInput
import me.didit.sdk.models.kyb.partyRequiresEmail
import me.didit.sdk.models.kyb.KybRoleSettingRaw
import me.didit.sdk.ui.components.DiditFlowRow
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.components.RemoteFlagView
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager
import java.util.Locale

private val EDITOR_EMAIL_REGEX = Regex("^[^\\s@]+@[^\\s@]+\\.[^\\s@]+$")

/**
 * Trims the text and turns a comma into a dot so that decimal-comma input works, e.g. " 12,5 "
 * parses as 12.5f. It returns null for anything toFloatOrNull rejects, including an empty string.
 * Both the text box and submit validation use it, so they agree on what counts as a number.
 */
private fun parseOwnershipText(text: String): Float? = text.trim().replace(',', '.').toFloatOrNull()

/**
 * The role chips shown in the representative section, drawn in this order; roleLabel maps each one
 * to its label, and "other" gets its label from roleLabel's else branch.
 */
private val REPRESENTATIVE_ROLES = listOf(
    "director",
    "non_executive_director",
    "chairman",
    "secretary",
    "authorized_signatory",
    "representative",
    "founder",
    "legal_advisor",
    "other",
)

/**
 * Edits one party and emits a fresh KybKeyPersonInput through onSave only after every check
 * passes; a failed submit just shows errors. A null initial means add mode, otherwise the fields
 * start from initial. The section fixes the role for UBO and shareholder entries, and only the
 * shareholder section offers the person/company tabs. ownershipRequired controls whether an empty
 * ownership field is an error. onDismiss is called only by the close button; saving does not call
 * it.
 */
@Suppress("ComplexCondition", "CyclomaticComplexMethod", "LongMethod", "LongParameterList")
@Composable
fun KeyPersonEditor(
    initial: KybKeyPersonInput?,
    section: PartySection,
    roleSettings: List<KybRoleSettingRaw>?,
    ownershipRequired: Boolean,
    onSave: (KybKeyPersonInput) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only the header title depends on add versus edit.
    val isEdit = initial != null
    val isShareholder = section == PartySection.SHAREHOLDER
    val isRepresentative = section == PartySection.REPRESENTATIVE
    // UBO and shareholder entries always carry a fixed role; representatives get null here so the
    // role chips decide.
    val fixedRole: String? = when (section) {
        PartySection.UBO -> "ubo"
        PartySection.SHAREHOLDER -> "shareholder"
        PartySection.REPRESENTATIVE -> null
    }
    // Picks the stored role first, then the section's fixed role, then "director". A new
    // representative starts as "director", a new UBO as "ubo", and an edited entry keeps its
    // stored role even if it differs from the section.
    val initialRole = initial?.role ?: fixedRole ?: "director"

    // The remembered state has no keys, so if initial changes while the editor stays in
    // composition, the fields keep their current values instead of reloading.
    var entityType by remember { mutableStateOf(initial?.entityType ?: "person") }
    // One text holds either name; on save it goes to fullName or companyName depending on the
    // entity type at that moment.
    var name by remember { mutableStateOf(initial?.fullName ?: initial?.companyName ?: "") }
    var email by remember { mutableStateOf(initial?.email ?: "") }
    var role by remember { mutableStateOf(initialRole) }
    var position by remember { mutableStateOf(initial?.position ?: "") }
    // Defaults to the device locale's country code when the party has no nationality. If the
    // locale has no country, the value is blank and submit reports the nationality error.
    val initialIsoNationality = remember {
        val raw = initial?.nationality ?: ""
        if (raw.isNotBlank()) raw
        else Locale.getDefault().country.uppercase()
    }
    var nationality by remember { mutableStateOf(initialIsoNationality) }
    var registrationNumber by remember { mutableStateOf(initial?.registrationNumber ?: "") }
    var showNationalityPicker by remember { mutableStateOf(false) }

    // Keys used are "name", "email", "role", "ownership" and "nationality"; a key that is missing
    // shows no error.
    var fieldErrors by remember { mutableStateOf(mapOf<String, String>()) }

    // The slider is clamped to 0..100. A stored 150.0 starts the slider at 100 while the text
    // shows "150.0", so submit flags it as "Must be 0-100" until the user corrects it.
    var ownershipSlider by remember {
        mutableFloatStateOf((initial?.ownershipPercent ?: 0.0).toFloat().coerceIn(0f, 100f))
    }
    // Uses Double.toString, so a stored 25.0 shows as "25.0" and a missing value leaves the field
    // empty with the "0-100" placeholder.
    var ownershipText by remember {
        mutableStateOf(
            initial?.ownershipPercent?.toString() ?: "",
        )
    }
    var skipVerification by remember { mutableStateOf(initial?.skipVerification ?: false) }

    // Built once: each ISO alpha-2 code is turned into alpha-3 through CountryUtils to create a
    // Country, codes with no mapping are dropped, and the list is sorted by display name.
    val countries = remember {
        Locale.getISOCountries().mapNotNull { alpha2 ->
            CountryUtils.alpha2ToAlpha3(alpha2)?.let { Country.from(it) }
        }.sortedBy { it.name }
    }

    // Recomputed only when nationality changes. It tries the value as alpha-2 first, then falls
    // back to Country.from (which receives alpha-3 codes elsewhere in this file). A null result
    // makes the picker show "Select country".
    val nationalityCountry = remember(nationality) {
        if (nationality.isBlank()) null else Country.fromAlpha2(nationality) ?: Country.from(nationality)
    }
    // The company layout follows entityType, so an initial entry with entityType "company" uses it
    // even outside the shareholder section, where the tabs to switch back are hidden.
    val isCompany = entityType == "company"
    val showRoleSelector = isRepresentative
    // True only for representatives whose current role has a roleSettings entry with allowSkip
    // set. A null list or no entry for the role gives false. Choosing another chip re-evaluates it
    // on the next recomposition.
    val showSkipVerification = run {
        if (!isRepresentative || roleSettings == null) false
        else roleSettings.find { it.role == role }?.allowSkip ?: false
    }
    // The flag only counts while the toggle is shown for the selected role.
    val effectiveSkipVerification = skipVerification && showSkipVerification

    // Recomputed on every recomposition from role, the effective skip flag and roleSettings. It
    // drives both the email asterisk and the email-required check on submit.
    val emailRequired = partyRequiresEmail(
        role = role,
        skipVerification = effectiveSkipVerification,
        roleSettings = roleSettings,
    )

    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current

    Column(
        modifier = modifier
            .fillMaxWidth()
            .pointerInput(Unit) {
                // A tap on the form background clears focus and hides the soft keyboard; the
                // submit button does the same before validating.
                detectTapGestures(onTap = {
                    focusManager.clearFocus()
                    keyboardController?.hide()
                })
            }
            .padding(horizontal = 20.dp, vertical = DiditDimensions.spacingSM),
    ) {
        // Header
        Box(
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(
                text = stringResource(if (isEdit) R.string.kyb_editor_title_edit else R.string.kyb_editor_title_add),
                color = ThemeManager.primary,
                style = DiditTypography.headline.copy(fontWeight = FontWeight.SemiBold),
                modifier = Modifier.align(Alignment.Center),
            )
            // Closes through onDismiss without saving, so unsaved edits are lost.
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .size(32.dp)
                    .clip(CircleShape)
                    .background(ThemeManager.surface2)
                    .clickable { onDismiss() },
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = null,
                    tint = ThemeManager.pillText,
                    modifier = Modifier.size(16.dp),
                )
            }
        }
        Spacer(modifier = Modifier.height(16.dp))

        // Switching tabs only changes entityType; the name, email and other texts are kept, so a
        // typed name carries over between person and company.
        if (isShareholder) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(50))
                    .background(ThemeManager.surface2)
                    .padding(4.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                EntityTab(
                    label = stringResource(R.string.kyb_editor_entity_person),
                    selected = !isCompany,
                    onClick = { entityType = "person" },
                    modifier = Modifier.weight(1f),
                )
                EntityTab(
                    label = stringResource(R.string.kyb_editor_entity_company),
                    selected = isCompany,
                    onClick = { entityType = "company" },
                    modifier = Modifier.weight(1f),
                )
            }
            Spacer(modifier = Modifier.height(16.dp))
        }

        // The weight makes only the field area scroll, keeping the header above and the submit
        // button below in fixed positions.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(24.dp),
        ) {
            Column {
                EditorLabel(if (isCompany) stringResource(R.string.kyb_editor_company_name) else stringResource(R.string.kyb_editor_full_name), required = true)
                // Typing clears only this field's error; other messages stay until the next
                // submit.
                EditorTextField(name, { name = it; fieldErrors = fieldErrors - "name" }, if (isCompany) stringResource(R.string.kyb_field_company_name_placeholder) else stringResource(R.string.kyb_field_full_name_placeholder))
                FieldErrorText(fieldErrors["name"])
            }

            if (isCompany) {
                Column {
                    EditorLabel(stringResource(R.string.kyb_editor_registration_number))
                    // The registration number has no validation and no error slot; it is saved
                    // only if non-blank after trimming.
                    EditorTextField(registrationNumber, { registrationNumber = it }, stringResource(R.string.kyb_field_registration_number_placeholder))
                }
            }

            // The person layout puts email near the top, while the company layout shows it after
            // the ownership section; both edit the same email state and error key.
            if (!isCompany) {
                Column {
                    EditorLabel(stringResource(R.string.kyb_editor_email), required = emailRequired)
                    EditorTextField(
                        value = email,
                        onValueChange = { email = it; fieldErrors = fieldErrors - "email" },
                        placeholder = stringResource(R.string.kyb_field_email_placeholder),
                        keyboardType = KeyboardType.Email,
                    )
                    FieldErrorText(fieldErrors["email"])
                }
            }

            // Chips appear only for persons in the representative section. Picking one can also
            // change whether the skip toggle shows and whether email is required.
            if (!isCompany && showRoleSelector) {
                Column {
                    EditorLabel(stringResource(R.string.kyb_editor_role), required = true)
                    DiditFlowRow(
                        horizontalSpacing = 8.dp,
                        verticalSpacing = 8.dp,
                    ) {
                        REPRESENTATIVE_ROLES.forEach { r ->
                            RoleChip(stringResource(roleLabel(r)), role == r) { role = r; fieldErrors = fieldErrors - "role" }
                        }
                    }
                    FieldErrorText(fieldErrors["role"])
                }
            }

            // Company layout — country of incorporation
            if (isCompany) {
                Column {
                    EditorLabel(stringResource(R.string.kyb_editor_country_of_incorporation), required = true)
                    // The country of incorporation shares the nationality state and error key with
                    // the person layout's nationality picker.
                    NationalityPickerButton(
                        country = nationalityCountry,
                        onClick = { showNationalityPicker = true },
                    )
                    FieldErrorText(fieldErrors["nationality"])
                }
            }

            Column {
                EditorLabel(stringResource(R.string.kyb_editor_ownership), required = ownershipRequired)
                Row(
                    modifier = Modifier
                        .width(140.dp)
                        .clip(RoundedCornerShape(ThemeManager.radiusButton))
                        .background(ThemeManager.surface2)
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Raw text is kept even when it is invalid. The slider moves only when the
                    // text parses, clamped to 0..100. For example, "120" moves the slider to 100
                    // but the text stays "120" until submit reports it; "12,5" moves it to 12.5.
                    BasicTextField(
                        value = ownershipText,
                        onValueChange = { raw ->
                            ownershipText = raw
                            fieldErrors = fieldErrors - "ownership"
                            parseOwnershipText(raw)?.let { ownershipSlider = it.coerceIn(0f, 100f) }
                        },
                        modifier = Modifier.weight(1f),
                        textStyle = DiditTypography.body.copy(color = ThemeManager.pillText),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        singleLine = true,
                        cursorBrush = SolidColor(ThemeManager.button1),
                        decorationBox = { innerTextField ->
                            Box(modifier = Modifier.weight(1f)) {
                                if (ownershipText.isEmpty()) {
                                    Text("0-100", color = ThemeManager.surface1, style = DiditTypography.body)
                                }
                                innerTextField()
                            }
                        },
                    )
                    Text("%", color = ThemeManager.surface1, style = DiditTypography.body)
                }
                Spacer(modifier = Modifier.height(12.dp))
                // Dragging overwrites any typed text with a one-decimal value using Locale.US, so
                // the separator is always a dot, e.g. 33.33f becomes "33.3".
                Slider(
                    value = ownershipSlider,
                    onValueChange = { v ->
                        ownershipSlider = v
                        ownershipText = "%.1f".format(Locale.US, v)
                        fieldErrors = fieldErrors - "ownership"
                    },
                    valueRange = 0f..100f,
                    colors = SliderDefaults.colors(
                        thumbColor = ThemeManager.button1,
                        activeTrackColor = ThemeManager.button1,
                        inactiveTrackColor = ThemeManager.surface2,
                    ),
                    modifier = Modifier.fillMaxWidth(),
                )
                FieldErrorText(fieldErrors["ownership"])
            }

            if (!isCompany) {
                Column {
                    EditorLabel(stringResource(R.string.kyb_editor_nationality), required = true)
                    NationalityPickerButton(
                        country = nationalityCountry,
                        onClick = { showNationalityPicker = true },
                    )
                    FieldErrorText(fieldErrors["nationality"])
                }
            }

            if (!isCompany) {
                Column {
                    EditorLabel(stringResource(R.string.kyb_editor_position))
                    EditorTextField(
                        position,
                        { position = it },
                        stringResource(R.string.kyb_editor_position_placeholder),
                    )
                }
            }

            if (isCompany) {
                Column {
                    EditorLabel(stringResource(R.string.kyb_editor_email), required = emailRequired)
                    EditorTextField(
                        value = email,
                        onValueChange = { email = it; fieldErrors = fieldErrors - "email" },
                        placeholder = stringResource(R.string.kyb_field_email_placeholder),
                        keyboardType = KeyboardType.Email,
                    )
                    FieldErrorText(fieldErrors["email"])
                }
            }

            // Only the toggle's visibility depends on the role. skipVerification keeps its value
            // while hidden, but effectiveSkipVerification ignores it then.
            if (showSkipVerification) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { skipVerification = !skipVerification },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Both the whole row and the switch flip the same state, so tapping the label
                    // works too.
                    Switch(
                        checked = skipVerification,
                        onCheckedChange = { skipVerification = it },
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = Color.White,
                            checkedTrackColor = ThemeManager.button1,
                            uncheckedThumbColor = Color.White,
                            uncheckedTrackColor = ThemeManager.surface2,
                        ),
                    )
                    Spacer(modifier = Modifier.width(12.dp))
                    Text(
                        text = stringResource(R.string.kyb_editor_skip_verification),
                        color = ThemeManager.pillText,
                        style = DiditTypography.body.copy(fontWeight = FontWeight.Medium),
                    )
                }
            }

            // Info text
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(ThemeManager.radiusPanel))
                    .background(ThemeManager.button1.copy(alpha = 0.1f))
                    .padding(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = if (isCompany) stringResource(R.string.kyb_editor_info_company) else stringResource(R.string.kyb_editor_info_person),
                    color = ThemeManager.button1,
                    style = DiditTypography.caption,
                    modifier = Modifier.weight(1f),
                )
            }
            Spacer(modifier = Modifier.height(8.dp))
        }
        Spacer(modifier = Modifier.height(12.dp))

        // Submit button
        PrimaryButton(
            text = if (isCompany) stringResource(R.string.kyb_editor_submit_company) else stringResource(R.string.kyb_editor_submit_person),
            onClick = {
                focusManager.clearFocus()
                keyboardController?.hide()
                val validationErrors = validateEditorFields(
                    isCompany = isCompany,
                    name = name,
                    email = email,
                    role = role,
                    ownershipSlider = ownershipSlider,
                    nationality = nationality,
                    showRoleSelector = showRoleSelector,
                    emailRequired = emailRequired,
                ).let { errors ->
                    val typedOwnership = ownershipText.trim()
                    // The typed text is checked as well as the slider, because the slider is
                    // clamped and cannot show out-of-range or unparseable input.
                    val parsedOwnership = parseOwnershipText(typedOwnership)
                    when {
                        // An empty field fails only when ownership is required. Non-empty text
                        // must parse to 0..100, so "abc" or "101" gives "Must be 0-100". Adding to
                        // the map replaces any ownership message from validateEditorFields.
                        typedOwnership.isEmpty() && ownershipRequired -> errors + ("ownership" to "Ownership is required")
                        typedOwnership.isNotEmpty() && (parsedOwnership == null || parsedOwnership !in 0f..100f) ->
                            errors + ("ownership" to "Must be 0-100")
                        else -> errors
                    }
                }
                if (validationErrors.isNotEmpty()) {
                    // Replaces the whole error map, so messages for fields that now pass disappear
                    // at once.
                    fieldErrors = validationErrors
                } else {
                    // Math.rint rounds half to even, so 24.5 saves as 24.0 and 25.5 saves as 26.0.
                    // The saved value comes from the slider, which tracks valid typed text. An
                    // untouched empty field saves 0.0 when ownership is optional.
                    val pct = Math.rint(ownershipSlider.toDouble())
                    // Validation already rejected a blank name, so this is effectively the trimmed
                    // name.
                    val trimmedName = name.trim().takeIf { it.isNotBlank() }
                    // Blank optional texts are saved as null. ownershipPercent is always set, for
                    // companies too. skipVerification is sent as true or null, never false.
                    onSave(
                        KybKeyPersonInput(
                            entityType = entityType,
                            fullName = if (!isCompany) trimmedName else null,
                            companyName = if (isCompany) trimmedName else null,
                            role = role.takeIf { it.isNotBlank() },
                            position = position.trim().takeIf { it.isNotBlank() },
                            email = email.trim().takeIf { it.isNotBlank() },
                            registrationNumber = registrationNumber.trim().takeIf { it.isNotBlank() },
                            nationality = nationality.trim().takeIf { it.isNotBlank() },
                            ownershipPercent = pct,
                            skipVerification = if (effectiveSkipVerification) true else null,
                        ),
                    )
                }
            },
            modifier = Modifier.fillMaxWidth(),
        )
    }

    // Country modal overlay — shared between company (incorporation) and person (nationality) layouts
    if (showNationalityPicker) {
        // The current country is passed both as the selection and as the preselected country. A pick
        // stores its alpha-2 code and clears the nationality error on either layout.
        CountrySelectionModal(
            countries = countries,
            selectedCountry = nationalityCountry,
            preselectedCountry = nationalityCountry,
            onCountrySelected = { country ->
                nationality = country.alpha2Code
                fieldErrors = fieldErrors - "nationality"
                showNationalityPicker = false
            },
            onDismiss = { showNationalityPicker = false },
        )
    }
}

// UI Helpers
@Composable
private fun EditorLabel(text: String, required: Boolean = false) {
    // Shows the label in upper case; required fields get a " *" suffix drawn in the same color
    // value that FieldErrorText uses.
    Text(
        text = buildAnnotatedString {
            append(text.uppercase())
            if (required) withStyle(SpanStyle(color = Color(0xFFEF4444))) { append(" *") }
        },
        color = ThemeManager.surface1,
        fontSize = 12.sp,
        fontWeight = FontWeight.Medium,
        letterSpacing = 0.5.sp,
        modifier = Modifier.padding(start = 8.dp, bottom = 8.dp),
    )
}

/**
 * A single-line, full-width input whose rounded background comes from the decoration box. The
 * placeholder shows only while the value is exactly empty, so a lone space hides it.
 */
@Composable
private fun EditorTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    keyboardType: KeyboardType = KeyboardType.Text,
) {
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        textStyle = DiditTypography.body.copy(color = ThemeManager.pillText),
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        singleLine = true,
        cursorBrush = SolidColor(ThemeManager.button1),
        decorationBox = { innerTextField ->
            Box(
                contentAlignment = Alignment.CenterStart,
                modifier = Modifier
                    .fillMaxWidth()
                    .border(2.dp, ThemeManager.surface2, RoundedCornerShape(ThemeManager.radiusButton))
                    .clip(RoundedCornerShape(ThemeManager.radiusButton))
                    .background(ThemeManager.surface2)
                    .padding(16.dp),
            ) {
                if (value.isEmpty()) Text(text = placeholder, color = ThemeManager.placeholder, style = DiditTypography.body)
                innerTextField()
            }
        },
    )
}

/**
 * One half of the person/company switch. It only shows the selected state; the caller's onClick
 * changes entityType.
 */
@Composable
private fun EntityTab(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        contentAlignment = Alignment.Center,
        modifier = modifier
            .clip(RoundedCornerShape(50))
            .background(if (selected) ThemeManager.background else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(vertical = 8.dp),
    ) {
        Text(
            text = label,
            color = if (selected) ThemeManager.button1 else ThemeManager.pillText.copy(alpha = 0.6f),
            style = DiditTypography.body.copy(fontWeight = FontWeight.Medium),
        )
    }
}

/**
 * Draws nothing for null, so the space appears only with a message and the fields below shift
 * down.
 */
@Composable
private fun FieldErrorText(error: String?) {
    if (error != null) {
        Text(
            text = error,
            color = Color(0xFFEF4444),
            fontSize = 12.sp,
            modifier = Modifier.padding(start = 8.dp, top = 4.dp),
        )
    }
}

/**
 * A pill for one role; the selected chip swaps to the button colors, and tapping runs the caller's
 * onClick, which sets the role and clears its error.
 */
@Composable
private fun RoleChip(label: String, selected: Boolean, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(if (selected) ThemeManager.button1 else ThemeManager.surface2)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
    ) {
        Text(
            text = label,
            color = if (selected) ThemeManager.buttonText1 else ThemeManager.pillText,
            style = DiditTypography.caption.copy(fontWeight = FontWeight.Medium),
        )
    }
}

/**
 * Opens the country modal via onClick. The flag is loaded from the lowercased alpha-2 code, and a
 * null country shows the literal "Select country" text with no flag.
 */
@Composable
private fun NationalityPickerButton(country: Country?, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(ThemeManager.radiusButton))
            .background(ThemeManager.surface2)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (country != null) {
                RemoteFlagView(countryCode = country.alpha2Code.lowercase(), size = 20.dp)
            }
            Text(
                country?.name ?: "Select country",
                color = ThemeManager.pillText,
                maxLines = 1,
                style = DiditTypography.body.copy(fontWeight = FontWeight.Medium),
            )
        }
        Icon(
            Icons.Default.ArrowDropDown,
            null,
            modifier = Modifier
                .padding(start = 12.dp)
                .size(20.dp),
            tint = ThemeManager.pillText,
        )
    }
}

/**
 * Returns field key to message for every failed rule; an empty map means the fields are valid. The
 * caller adds its own ownership-text checks afterwards.
 */
private fun validateEditorFields(
    isCompany: Boolean,
    name: String,
    email: String,
    role: String,
    ownershipSlider: Float,
    nationality: String,
    showRoleSelector: Boolean,
    emailRequired: Boolean,
): Map<String, String> {
    val result = mutableMapOf<String, String>()

    if (name.isBlank()) result["name"] = "Name is required"

    // A missing required email gives "Email is required". Otherwise any non-blank email must match
    // the regex after trimming, so an optional email left as spaces passes and is saved as null.
    if (emailRequired && email.isBlank()) {
        result["email"] = "Email is required"
    } else if (email.isNotBlank() && !EDITOR_EMAIL_REGEX.matches(email.trim())) {
        result["email"] = "Invalid email format"
    }

    // The role is checked only when the chips are shown, which never happens for companies.
    val roleRequired = if (isCompany) false else showRoleSelector
    if (roleRequired && role.isBlank()) result["role"] = "Role is required"

    // Looks only at the slider value; an ownership message from the caller's text check replaces
    // this one.
    if (ownershipSlider < 0f || ownershipSlider > 100f) {
        result["ownership"] = "Must be 0-100"
    }

    // The message names the field the user sees: country of incorporation for companies,
    // nationality for persons.
    if (nationality.isBlank()) {
        result["nationality"] = if (isCompany) "Country of incorporation is required" else "Nationality is required"
    }

    return result
}

/**
 * Maps a stored role string to its label resource; "other" and any value not listed get the
 * "other" label.
 */
private fun roleLabel(value: String): Int = when (value) {
    "director" -> R.string.kyb_role_director
    "shareholder" -> R.string.kyb_role_shareholder
    "representative" -> R.string.kyb_role_representative
    "chairman" -> R.string.kyb_role_chairman
    "secretary" -> R.string.kyb_role_secretary
    "authorized_signatory" -> R.string.kyb_role_authorized_signatory
    "founder" -> R.string.kyb_role_founder
    "settlor" -> R.string.kyb_role_settlor
    "trustee" -> R.string.kyb_role_trustee
    "protector" -> R.string.kyb_role_protector
    "beneficiary" -> R.string.kyb_role_beneficiary
    "non_executive_director" -> R.string.kyb_role_non_executive_director
    "legal_advisor" -> R.string.kyb_role_legal_advisor
    "ubo" -> R.string.kyb_role_ubo
    else -> R.string.kyb_role_other
}
