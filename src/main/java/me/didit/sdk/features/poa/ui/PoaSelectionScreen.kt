/*
 * Shows the proof-of-address selection step: the user picks a country from those the session
 * allows, then one of the document types enabled for that country, and Continue logs a button
 * event and hands the pair to the coordinator. Session step data is read once from DiditSdk, and
 * its allowed-documents config drives the country list, the per-country document types, the
 * validity ages and the subtype settings. A startup effect preselects a country, a keyed effect
 * fixes up the selected document whenever the country changes, and boolean flags open three bottom
 * sheets for the country picker, the languages and the document subtypes. If no country is
 * allowed, a configuration error replaces the whole body, including the Continue button.
 */
package me.didit.sdk.features.poa.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.didit.sdk.DiditSdk
import me.didit.sdk.R
import me.didit.sdk.core.network.EventService
import me.didit.sdk.core.utils.GeolocationManager
import me.didit.sdk.features.document.components.CountrySelectionModal
import me.didit.sdk.features.document.components.SelectedCountryView
import me.didit.sdk.features.poa.PoaCoordinator
import me.didit.sdk.features.poa.PoaSubtypes
import me.didit.sdk.features.poa.components.PoaDocumentCard
import me.didit.sdk.models.Country
import me.didit.sdk.models.SessionEventComponent
import me.didit.sdk.models.SessionEventStep
import me.didit.sdk.models.session.POADocumentType
import me.didit.sdk.models.session.PoaDocumentsAllowed
import me.didit.sdk.models.session.PoaSubtypeConfig
import me.didit.sdk.models.session.SessionStepData
import me.didit.sdk.ui.components.ButtonSeparator
import me.didit.sdk.ui.components.FeatureStepsHeader
import me.didit.sdk.ui.components.PoweredByView
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.components.ScreenContainer
import me.didit.sdk.ui.components.SdkBottomSheet
import me.didit.sdk.ui.components.SectionLabel
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager
import java.text.Collator
import java.util.Locale

/**
 * Entry composable for the step. The selection state lives here, and child views change it only
 * through the lambdas passed to them.
 */
@Composable
fun PoaSelectionScreen(
    coordinator: PoaCoordinator,
    currentStep: Int,
    totalSteps: Int,
    onClose: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // Remembered without keys, so the step data is captured on first composition and later changes
    // to DiditSdk.sessionStepData are not picked up by this screen instance.
    val stepData: SessionStepData? = remember { DiditSdk.sessionStepData }
    val allowed: PoaDocumentsAllowed? = stepData?.poaDocumentsAllowed
    val languages: Map<String, Boolean>? = stepData?.poaLanguagesAllowed

    var selectedDocument by remember { mutableStateOf<POADocumentType?>(null) }
    var selectedCountry by remember { mutableStateOf<Country?>(null) }
    var preselectedCountry by remember { mutableStateOf<Country?>(null) }
    var showCountrySelector by remember { mutableStateOf(false) }
    var showLanguagesModal by remember { mutableStateOf(false) }
    var showSubtypesModal by remember { mutableStateOf(false) }
    var hasInitialized by remember { mutableStateOf(false) }

    // Recomputed only when the allowed config object changes. A null config or null code list
    // gives an empty list, which leads to the no-countries error view.
    val availableCountries = remember(allowed) {
        allowed?.allowedCountryCodes()?.let { Country.fromAllowedCodes(it) } ?: emptyList()
    }

    // Compute enabled document types filtered by country
    val availableDocumentTypes = remember(selectedCountry, allowed) {
        // With no country selected yet, no document types are offered, so the document section
        // stays empty until a country is chosen.
        val country = selectedCountry ?: return@remember emptyList()
        allowed?.enabledDocuments(country.code) ?: emptyList()
    }

    // These three flags split on list size. Only the multiple-country case lets the
    // selected-country view open the picker.
    val hasMultipleCountries = availableCountries.size > 1
    val hasSingleCountry = availableCountries.size == 1
    val hasNoCountries = availableCountries.isEmpty()

    // Auto-select country on appear
    LaunchedEffect(Unit) {
        // Guard kept in remembered state, so the preselection runs once even if this effect is
        // launched again for the same remembered state.
        if (hasInitialized) return@LaunchedEffect
        hasInitialized = true

        // 1. Try session-configured countryExpected or root-level country
        val initialCountryCode = stepData?.countryExpected ?: stepData?.country
        // Priority order: the session's countryExpected, then the root-level country. A code is
        // used only if it parses to a Country that is also in availableCountries. Otherwise the
        // later steps decide.
        if (initialCountryCode != null) {
            val match = Country.from(initialCountryCode)
            if (match != null && availableCountries.any { it.code == match.code }) {
                preselectedCountry = match
                selectedCountry = match
            }
        }

        // 2. If no country yet, use the previously detected country
        if (selectedCountry == null) {
            // The detected country is read once at this moment, so a detection that finishes after
            // this effect has run does not change the selection.
            val geoCode = GeolocationManager.detectedCountry.value
            if (geoCode != null) {
                val match = Country.fromAlpha2(geoCode)
                if (match != null && availableCountries.any { it.code == match.code }) {
                    preselectedCountry = match
                    selectedCountry = match
                }
            }
        }

        // 3. Fallback to single country
        if (selectedCountry == null && hasSingleCountry) {
            // Unlike the other steps, this one sets only selectedCountry and leaves
            // preselectedCountry null.
            selectedCountry = availableCountries.firstOrNull()
        }

        // 4. Final fallback: choose the first available country
        if (selectedCountry == null && availableCountries.isNotEmpty()) {
            // Reached only when several countries exist and neither the session nor geolocation
            // matched. Both the selection and the picker's preselection then take the first list
            // entry.
            val first = availableCountries.first()
            preselectedCountry = first
            selectedCountry = first
        }
    }

    // Trigger country detection if it has not been attempted yet
    LaunchedEffect(Unit) {
        // Starts detection at most once across screens, using the manager's attempted flag. The
        // result is only consulted by the preselection effect above if it is already available.
        if (!GeolocationManager.detectionAttempted.value) {
            GeolocationManager.detectCountry()
        }
    }

    // Reset document type when country changes
    LaunchedEffect(selectedCountry) {
        // Keyed on the country, so this runs after every country change. availableDocumentTypes
        // has already been recomputed for the new country during that composition, so the list
        // checked here matches the new country.
        if (selectedCountry == null) {
            selectedDocument = null
            return@LaunchedEffect
        }
        // Example: if the old choice was a type also enabled in the new country's list of three,
        // it is kept. If not, the first type is chosen. A list with one entry always selects that
        // entry, and an empty list clears the selection.
        selectedDocument = when {
            availableDocumentTypes.isEmpty() -> null
            // Single type: auto-select the only one
            availableDocumentTypes.size == 1 -> availableDocumentTypes.first()
            // Multiple: keep current selection if still valid, else pick the first one
            selectedDocument != null && availableDocumentTypes.contains(selectedDocument) -> selectedDocument
            else -> availableDocumentTypes.first()
        }
    }

    // Does nothing unless both a document and a country are selected, which matches the Continue
    // button's enabled condition. The analytics event is sent before the coordinator call, with
    // the document type value and the country code as metadata.
    val handleContinue: () -> Unit = {
        val doc = selectedDocument
        val country = selectedCountry
        if (doc != null && country != null) {
            EventService.buttonClicked(
                SessionEventComponent.PRIMARY_BUTTON,
                SessionEventStep.POA_SELECT_DOCUMENT_AND_COUNTRY,
                "Continue",
                mapOf("poa_document_type" to doc.value, "country_code" to country.code),
            )
            coordinator.didSelectDocument(doc, country.code)
        }
    }

    ScreenContainer {
        Column(
            modifier = modifier.fillMaxSize(),
        ) {
            FeatureStepsHeader(
                currentStep = currentStep,
                totalSteps = totalSteps,
                onClose = onClose,
            )

            // The error view takes the remaining height by weight. In this branch the footer and
            // all modals are left out.
            if (hasNoCountries) {
                PoaNoCountriesErrorView(modifier = Modifier.weight(1f))
            } else {
                // Scrollable content
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                        .padding(DiditDimensions.spacingLG),
                    verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingXL),
                ) {
                    PoaTitleSection()

                    // Selected country display
                    selectedCountry?.let { country ->
                        SelectedCountryView(
                            country = country,
                            showDropdownIndicator = hasMultipleCountries,
                            onClick = { if (hasMultipleCountries) showCountrySelector = true },
                        )
                    }

                    // Languages compact view
                    if (languages != null && languages.isNotEmpty()) {
                        // Shown only for a non-empty language map. The compact view itself also
                        // renders nothing if no entry is marked true.
                        LanguagesCompactView(
                            languages = languages,
                            onSeeMore = { showLanguagesModal = true },
                        )
                    }

                    // Document types section
                    Column(
                        verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM),
                    ) {
                        SectionLabel(text = stringResource(R.string.document_type_label))

                        // One card per enabled type. Tapping a card only changes the selection;
                        // navigation waits for Continue.
                        if (availableDocumentTypes.isNotEmpty()) {
                            Column(
                                verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
                            ) {
                                for (type in availableDocumentTypes) {
                                    PoaDocumentCard(
                                        documentType = type,
                                        isSelected = selectedDocument == type,
                                        onClick = { selectedDocument = type },
                                    )
                                }
                            }
                        } else if (selectedCountry != null) {
                            // Shown only once a country is chosen, so the message means that the
                            // country has no enabled types rather than that no country has been
                            // picked.
                            PoaNoDocumentsMessage()
                        }

                        // Validity note + see all accepted documents
                        selectedDocument?.let { doc ->
                            selectedCountry?.let { country ->
                                val ageMonths = allowed?.ageMonths(doc, country.code)
                                // ageMonths may be null here, and the note itself falls back to 3
                                // months. The link to the subtypes sheet appears only when
                                // PoaSubtypes has labels for the selected type.
                                PoaValidityNote(
                                    ageMonths = ageMonths,
                                    hasSubtypes = PoaSubtypes.labelsFor(doc).isNotEmpty(),
                                    onSeeAcceptedDocuments = { showSubtypesModal = true },
                                )
                            }
                        }
                    }
                }

                // Languages modal
                if (showLanguagesModal && languages != null) {
                    // The languages sheet stays composed while the flag is set, and its dismiss
                    // callback clears the flag.
                    LanguagesModal(
                        languages = languages,
                        onDismiss = { showLanguagesModal = false },
                    )
                }

                // Country selector modal
                if (showCountrySelector) {
                    // Choosing a country only updates selectedCountry. The document-reset effect
                    // then reacts, and dismissal is handled separately through onDismiss.
                    CountrySelectionModal(
                        countries = availableCountries,
                        selectedCountry = selectedCountry,
                        preselectedCountry = preselectedCountry,
                        onCountrySelected = { country ->
                            selectedCountry = country
                        },
                        onDismiss = { showCountrySelector = false },
                    )
                }

                selectedDocument?.let { doc ->
                    selectedCountry?.let { country ->
                        if (showSubtypesModal) {
                            // Uses the same 3-month fallback as the validity note, so the sheet's
                            // default age for subtypes without their own setting matches the note.
                            // A missing subtype config becomes an empty map, so every subtype
                            // shows as enabled.
                            val ageMonths = allowed?.ageMonths(doc, country.code) ?: 3
                            val subtypesConfig = allowed?.subtypesConfig(country.code).orEmpty()
                            PoaSubtypesModal(
                                documentType = doc,
                                parentAgeMonths = ageMonths,
                                subtypesConfig = subtypesConfig,
                                onDismiss = { showSubtypesModal = false },
                            )
                        }
                    }
                }

                // Footer
                Column(
                    modifier = Modifier.fillMaxWidth().padding(DiditDimensions.spacingLG),
                    verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    ButtonSeparator()
                    // The enabled condition repeats the guard inside handleContinue, so a tap can
                    // only lead to navigation when both selections exist.
                    PrimaryButton(
                        text = stringResource(R.string.common_continue),
                        onClick = handleContinue,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = selectedDocument != null && selectedCountry != null,
                    )
                    PoweredByView()
                }
            }
        }
    }
}

// ── Subviews ─────────────────────────────────────────────────────────────────

@Composable
private fun PoaTitleSection() {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM),
    ) {
        Text(
            text = stringResource(R.string.poa_select_title),
            style = DiditTypography.title,
            color = ThemeManager.primary,
        )
        Text(
            text = stringResource(R.string.poa_select_subtitle),
            style = DiditTypography.body,
            color = ThemeManager.secondary,
        )
    }
}

// Maps language codes to a representative country used for the flag.
private val languageToCountryMap: Map<String, String> = mapOf(
    "en" to "GB",
    "ar" to "SA",
    "bg" to "BG",
    "bn" to "BD",
    "ca" to "ES",
    "sr-me" to "ME",
    "cs" to "CZ",
    "da" to "DK",
    "de" to "DE",
    "el" to "GR",
    "es" to "ES",
    "et" to "EE",
    "fa" to "IR",
    "fi" to "FI",
    "fr" to "FR",
    "he" to "IL",
    "hi" to "IN",
    "hr" to "HR",
    "hu" to "HU",
    "hy" to "AM",
    "id" to "ID",
    "it" to "IT",
    "ja" to "JP",
    "ka" to "GE",
    "ko" to "KR",
    "lt" to "LT",
    "lv" to "LV",
    "mk" to "MK",
    "ms" to "MY",
    "nl" to "NL",
    "no" to "NO",
    "pl" to "PL",
    "pt" to "PT",
    "pt-br" to "BR",
    "ro" to "RO",
    "ru" to "RU",
    "sk" to "SK",
    "sl" to "SI",
    "so" to "SO",
    "sr" to "RS",
    "sv" to "SE",
    "th" to "TH",
    "tr" to "TR",
    "uk" to "UA",
    "uz" to "UZ",
    "vi" to "VN",
    "zh" to "CN",
    "zh-cn" to "CN",
    "zh-tw" to "TW",
)

/**
 * Lookup is lowercased, so for example "PT-BR" finds the "pt-br" entry. A code missing from the
 * map gets the fixed fallback string instead of a flag.
 */
private fun languageToFlag(languageCode: String): String {
    val country = languageToCountryMap[languageCode.lowercase()] ?: return "\uD83C\uDF10"
    return countryCodeToFlag(country)
}

/**
 * Builds a flag from two Unicode regional indicator symbols, one per letter of the code. Any code
 * that is not exactly two characters long returns the fallback string.
 */
private fun countryCodeToFlag(countryCode: String): String {
    if (countryCode.length != 2) return "\uD83C\uDF10"
    // Shifts each uppercase letter from 'A' (0x41) to the matching regional indicator. Example:
    // 'G' is 0x47, so 0x47 - 0x41 + 0x1F1E6 = 0x1F1EC.
    val first = Character.codePointAt(countryCode.uppercase(), 0) - 0x41 + 0x1F1E6
    val second = Character.codePointAt(countryCode.uppercase(), 1) - 0x41 + 0x1F1E6
    return String(Character.toChars(first)) + String(Character.toChars(second))
}

/**
 * Compact single line listing the accepted languages, with a link to the full list.
 */
@Composable
private fun LanguagesCompactView(
    languages: Map<String, Boolean>,
    onSeeMore: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The SDK locale is captured once. It sets the language in which language names are shown, not
    // the languages being listed.
    val sdkLocale = remember { DiditSdk.sdkLocale }
    val enabledLanguages = remember(languages) {
        // Keeps only the codes marked true and sorts them by code, not by display name. Each code
        // is named in the SDK locale. If the platform returns an empty name or just echoes the
        // code, the raw code is shown instead. The first letter is capitalized.
        languages.filter { it.value }.keys.toList().sorted().map { code ->
            Locale.forLanguageTag(code.lowercase())
                .getDisplayLanguage(sdkLocale)
                .takeIf { it.isNotEmpty() && it != code }
                ?.replaceFirstChar { it.uppercase() }
                ?: code
        }
    }
    // Nothing is drawn when every language in the map is disabled.
    if (enabledLanguages.isEmpty()) return

    // Example: five enabled languages show the first three joined by ", " followed by ",...".
    // Three or fewer are all listed with no suffix.
    val displayText = if (enabledLanguages.size <= 3) {
        enabledLanguages.joinToString(", ")
    } else {
        enabledLanguages.take(3).joinToString(", ") + ",..."
    }

    val label = stringResource(R.string.common_language_label)
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = DiditDimensions.spacingXS),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_globe),
            contentDescription = null,
            tint = ThemeManager.surface1,
            modifier = Modifier.size(17.dp),
        )
        Spacer(modifier = Modifier.width(DiditDimensions.spacingSM))
        // The weight has fill set to false, so the text shrinks and ellipsizes only when it would
        // push the "see all" link off the row.
        Text(
            text = "$label $displayText",
            style = DiditTypography.caption,
            color = ThemeManager.surface1,
            modifier = Modifier.weight(1f, fill = false),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The link to the full list appears only when the summary was cut off, which is the same
        // greater-than-three condition used above.
        if (enabledLanguages.size > 3) {
            Spacer(modifier = Modifier.width(DiditDimensions.spacingSM))
            Text(
                text = stringResource(R.string.poa_see_all_languages),
                style = DiditTypography.caption.copy(textDecoration = TextDecoration.Underline),
                color = ThemeManager.surface1,
                maxLines = 1,
                modifier = Modifier.clickable(onClick = onSeeMore),
            )
        }
    }
}

/**
 * Bottom sheet modal showing all accepted languages with flag + name.
 */
@Composable
private fun LanguagesModal(
    languages: Map<String, Boolean>,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val sdkLocale = remember { DiditSdk.sdkLocale }

    val allLanguages = remember(languages) {
        // Same naming rules as the compact view. The flag is also worked out for each code, and
        // each entry is kept as code, name and flag.
        languages.filter { it.value }.keys.toList().sorted().map { code ->
            val displayName = Locale.forLanguageTag(code.lowercase())
                .getDisplayLanguage(sdkLocale)
                .takeIf { it.isNotEmpty() && it != code }
                ?.replaceFirstChar { it.uppercase() }
                ?: code
            Triple(code, displayName, languageToFlag(code))
        }
    }

    // Two languages per row. For example, five languages give rows of 2, 2 and 1.
    val rows = allLanguages.chunked(2)

    SdkBottomSheet(
        onDismiss = onDismiss,
        modifier = modifier,
        ThemeManager.background,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(bottom = DiditDimensions.spacingXL),
        ) {
            PoaSheetHeader(
                title = stringResource(R.string.poa_accepted_languages),
                onDismiss = onDismiss,
            )

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = DiditDimensions.spacingXL),
                verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
            ) {
                for (row in rows) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The code in each entry is ignored here, and each cell gets an equal
                        // weight in the row.
                        for ((_, name, flag) in row) {
                            Row(
                                modifier = Modifier.weight(1f),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(
                                    text = flag,
                                    fontSize = 23.sp,
                                )
                                Spacer(modifier = Modifier.width(DiditDimensions.spacingSM))
                                Text(
                                    text = name,
                                    style = DiditTypography.body,
                                    color = ThemeManager.primary,
                                    maxLines = 1,
                                )
                            }
                        }

                        // A one-item last row gets an empty weighted cell so its single entry
                        // keeps half the width instead of stretching across the row.
                        if (row.size < 2) {
                            Spacer(modifier = Modifier.weight(1f))
                        }
                    }
                }
            }
        }
    }
}

// ── Bottom sheet header ──────────────────────────────────────────────────────

private val PoaSheetCloseButtonSize = 32.dp
private val PoaSheetCloseButtonBackground = Color(0xFFF8F8F8)
private val PoaSheetCloseButtonIconColor = Color(0xFF4B5058)

/**
 * Shared header for both sheets: the title on the left and a circular close button pinned to the
 * top right, both inside one Box.
 */
@Composable
private fun PoaSheetHeader(
    title: String,
    onDismiss: () -> Unit,
) {
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart,
    ) {
        // The end padding adds the close button's size to the normal margin so a long title wraps
        // before it reaches the button. The top padding is a small step below the button's top
        // offset.
        Text(
            text = title,
            style = DiditTypography.caption.copy(fontWeight = FontWeight.Light),
            color = ThemeManager.secondary,
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(
                    start = DiditDimensions.spacingXL,
                    top = DiditDimensions.spacingXL + DiditDimensions.spacingSM,
                    end = DiditDimensions.spacingXL + PoaSheetCloseButtonSize,
                    bottom = DiditDimensions.spacingLG,
                ),
        )

        // alpha comes before clip and background in the chain, so the whole circular button,
        // including its icon, is drawn at 70% opacity.
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = DiditDimensions.spacingXL, end = DiditDimensions.spacingXL)
                .size(PoaSheetCloseButtonSize)
                .alpha(0.7f)
                .clip(CircleShape)
                .background(PoaSheetCloseButtonBackground)
                .clickable { onDismiss() },
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Filled.Close,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = PoaSheetCloseButtonIconColor,
            )
        }
    }
}

// ── PoA Subtypes modal ───────────────────────────────────────────────────────

@Composable
private fun PoaSubtypesModal(
    documentType: POADocumentType,
    parentAgeMonths: Int,
    subtypesConfig: Map<String, PoaSubtypeConfig>,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val sdkLocale = remember { DiditSdk.sdkLocale }
    // The collator is rebuilt only if the locale changes, and it orders the labels by the rules of
    // the SDK locale.
    val collator = remember(sdkLocale) { Collator.getInstance(sdkLocale) }

    val unlimited = R.string.poa_subtype_unlimited
    val years = R.string.poa_subtype_years
    val months = R.string.poa_subtype_months
    // Builds one row per subtype that PoaSubtypes lists for the document type. A subtype without
    // config counts as enabled and inherits the parent age. Rows are sorted with enabled ones
    // first, because false sorts before true on !enabled, and then by localized label within each
    // group.
    val rows = PoaSubtypes.labelsFor(documentType).map { (code, labelRes) ->
        val cfg = subtypesConfig[code]
        val label = stringResource(labelRes)
        val enabled = cfg?.enabled ?: true
        val age = cfg?.maxAgeMonths ?: parentAgeMonths
        PoaSubtypeRow(
            code = code,
            label = label,
            enabled = enabled,
            validity = formatPoaValidity(age, unlimited, years, months),
        )
    }
        .sortedWith(
            compareBy<PoaSubtypeRow> { !it.enabled }
                .thenComparator { a, b ->
                    collator.compare(a.label, b.label)
                },
        )

    SdkBottomSheet(
        onDismiss = onDismiss,
        modifier = modifier,
        ThemeManager.background,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(bottom = DiditDimensions.spacingXL),
        ) {
            PoaSheetHeader(
                title = stringResource(R.string.poa_accepted_subtypes),
                onDismiss = onDismiss,
            )

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = DiditDimensions.spacingXL),
                verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM),
            ) {
                for (row in rows) {
                    PoaSubtypeRowView(row = row)
                }
            }
        }
    }
}

/**
 * A disabled subtype keeps its row but is faded and struck through, and its validity text is
 * replaced by the disabled string.
 */
@Composable
private fun PoaSubtypeRowView(
    row: PoaSubtypeRow,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Outlined.CheckCircle,
            contentDescription = null,
            tint = if (row.enabled) ThemeManager.secondary else ThemeManager.surface1.copy(alpha = 0.4f),
            modifier = Modifier.size(16.dp),
        )
        Spacer(modifier = Modifier.width(DiditDimensions.spacingSM))
        Text(
            text = row.label,
            style = if (row.enabled) DiditTypography.caption else DiditTypography.caption.copy(textDecoration = TextDecoration.LineThrough),
            color = if (row.enabled) ThemeManager.secondary else ThemeManager.surface1.copy(alpha = 0.6f),
            modifier = Modifier.weight(1f),
        )
        Spacer(modifier = Modifier.width(DiditDimensions.spacingSM))
        Text(
            text = if (row.enabled) row.validity else stringResource(R.string.poa_subtype_disabled),
            style = DiditTypography.caption,
            color = if (row.enabled) ThemeManager.surface1 else ThemeManager.surface1.copy(alpha = 0.4f),
        )
    }
}

// -1 means unlimited; whole years are shown in years, anything else in months.
@Composable
private fun formatPoaValidity(
    months: Int,
    unlimitedRes: Int,
    yearsRes: Int,
    monthsRes: Int,
): String = when {
    // The sentinel is checked first, so -1 never reaches the year or month arithmetic.
    months == -1 -> stringResource(unlimitedRes)
    // Example: 24 gives the years string with 2, while 18 and 6 go to the months string. Zero
    // fails the ≥ 12 test and is also shown in months.
    months >= 12 && months % 12 == 0 -> stringResource(yearsRes, months / 12)
    else -> stringResource(monthsRes, months)
}

/**
 * Validity line under the document list. When subtypes exist, an underlined tappable link to the
 * accepted-documents sheet is added after it.
 */
@Composable
private fun PoaValidityNote(
    ageMonths: Int?,
    hasSubtypes: Boolean,
    onSeeAcceptedDocuments: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val unlimited = R.string.poa_info_note_unlimited
    val years = R.string.poa_info_note_years
    val generic = R.string.poa_info_note
    // The months case uses the generic note resource, which receives the month count as its format
    // argument. A null age is shown as 3 months.
    val text = formatPoaValidity(ageMonths ?: 3, unlimited, years, generic)
    val noteStyle = DiditTypography.caption.copy(color = ThemeManager.surface1)

    InfoNoteRow(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        content = {
            if (hasSubtypes) {
                // The annotation wraps only the appended link text, so the click handler below can
                // tell link taps apart from taps on the note itself.
                val annotatedText = buildAnnotatedString {
                    append(text)
                    append(" ")
                    pushStringAnnotation(tag = "see-accepted-documents", annotation = "see-accepted-documents")
                    withStyle(
                        SpanStyle(
                            textDecoration = TextDecoration.Underline,
                        ),
                    ) {
                        append(stringResource(R.string.poa_see_accepted_documents))
                    }
                    pop()
                }

                // The tap offset is used as both start and end of the annotation query. Only
                // offsets inside the tagged span find an annotation, so taps on the note text do
                // nothing.
                ClickableText(
                    text = annotatedText,
                    style = noteStyle,
                    onClick = { offset ->
                        annotatedText
                            .getStringAnnotations(tag = "see-accepted-documents", start = offset, end = offset)
                            .firstOrNull()
                            ?.let { onSeeAcceptedDocuments() }
                    },
                )
            } else {
                Text(
                    text = text,
                    style = noteStyle,
                )
            }
        },
    )
}

/**
 * Public composable for a plain info line. The centered flag moves the icon and text together to
 * the middle of the row.
 */
@Composable
fun InfoNote(
    text: String,
    modifier: Modifier = Modifier,
    centered: Boolean = false,
) {
    InfoNoteRow(
        modifier = modifier,
        centered = centered,
    ) {
        Text(
            text = text,
            style = DiditTypography.caption,
            color = ThemeManager.surface1,
        )
    }
}

/**
 * Shared layout for info lines: the info icon, a small spacer, then the caller's content.
 * Alignment defaults to the top, and the validity note overrides it to center.
 */
@Composable
private fun InfoNoteRow(
    modifier: Modifier = Modifier,
    centered: Boolean = false,
    verticalAlignment: Alignment.Vertical = Alignment.Top,
    content: @Composable () -> Unit,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = DiditDimensions.spacingXS),
        horizontalArrangement = if (centered) Arrangement.Center else Arrangement.Start,
        verticalAlignment = verticalAlignment,
    ) {
        Icon(
            imageVector = Icons.Outlined.Info,
            contentDescription = null,
            tint = ThemeManager.surface1,
            modifier = Modifier.size(16.dp),
        )
        Spacer(modifier = Modifier.width(DiditDimensions.spacingXS))
        content()
    }
}

/**
 * Shown in place of the cards when the chosen country has no enabled document types.
 */
@Composable
private fun PoaNoDocumentsMessage() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = DiditDimensions.spacingXL),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.poa_no_documents_available),
            style = DiditTypography.body,
            color = ThemeManager.secondary,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Takes whatever modifier the caller passes, which here carries the weight that makes it fill the
 * space between the header and the bottom.
 */
@Composable
private fun PoaNoCountriesErrorView(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(DiditDimensions.spacingXL),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(
            text = stringResource(R.string.document_configuration_error),
            style = DiditTypography.title,
            color = ThemeManager.primary,
        )
        Spacer(modifier = Modifier.height(DiditDimensions.spacingMD))
        Text(
            text = stringResource(R.string.poa_no_countries_configured),
            style = DiditTypography.body,
            color = ThemeManager.secondary,
            textAlign = TextAlign.Center,
        )
    }
}
