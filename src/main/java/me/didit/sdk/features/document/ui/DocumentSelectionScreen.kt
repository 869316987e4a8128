/*
 * Compose screen where the user picks an issuing country and a document type before document
 * capture starts. Countries come from the session step data, and a starting country is chosen
 * once, in a fixed order of fallbacks. Each time the country changes, the selected document resets
 * to that country's first enabled document. The remembered state variables are shared by the
 * launch effects, the modal callbacks and the continue handler. Continue logs a button event and
 * then hands the document and the country code to the coordinator.
 */
package me.didit.sdk.features.document.ui

import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import me.didit.sdk.DiditSdk
import me.didit.sdk.R
import me.didit.sdk.core.network.EventService
import me.didit.sdk.core.utils.GeolocationManager
import me.didit.sdk.features.document.DocumentCoordinator
import me.didit.sdk.features.document.components.CountrySelectionModal
import me.didit.sdk.features.document.components.DocumentSelectorCard
import me.didit.sdk.features.document.components.SelectedCountryView
import me.didit.sdk.models.Country
import me.didit.sdk.models.DocumentType
import me.didit.sdk.models.SessionEventComponent
import me.didit.sdk.models.SessionEventStep
import me.didit.sdk.models.session.ImageCaptureMethod
import me.didit.sdk.ui.components.ButtonSeparator
import me.didit.sdk.ui.components.FeatureStepsHeader
import me.didit.sdk.ui.components.PoweredByView
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.components.ScreenContainer
import me.didit.sdk.ui.components.SectionLabel
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * DocumentSelectionScreen
 *
 * Lets the user pick the issuing country and the document type.
 *
 * The continue button is disabled while no country or no document is selected.
 */
@Composable
fun DocumentSelectionScreen(
    coordinator: DocumentCoordinator,
    totalFeatures: Int,
    currentFeatureIndex: Int,
    onClose: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // The remember has no key, so the step data is read once while the screen stays in
    // composition, and later changes to the SDK value are not picked up here.
    val sessionStepData = remember { DiditSdk.sessionStepData }
    val documentsAllowed = sessionStepData?.documentsAllowed

    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    var selectedDocument by remember { mutableStateOf<DocumentType?>(null) }
    var selectedCountry by remember { mutableStateOf<Country?>(null) }
    // Set only by the initialization effect and passed on to the modal; picking a country in the
    // modal changes selectedCountry but never this value.
    var preselectedCountry by remember { mutableStateOf<Country?>(null) }
    var showCountrySelector by remember { mutableStateOf(false) }
    var hasInitialized by remember { mutableStateOf(false) }

    // Get available countries using Country model
    val availableCountries = remember(documentsAllowed) {
        // A null documentsAllowed or a null code list gives an empty list, which makes noCountries
        // true and shows the error view instead of the form.
        documentsAllowed?.allowedCountryCodes()?.let { codes ->
            Country.fromAllowedCodes(codes)
        } ?: emptyList()
    }

    // Get available documents for selected country
    val availableDocuments = remember(selectedCountry, documentsAllowed) {
        // This is recomputed from selectedCountry, so while no country is selected it is empty and
        // neither the cards nor the no-documents message are shown.
        selectedCountry?.code?.let { countryCode ->
            documentsAllowed?.enabledDocuments(countryCode) ?: emptyList()
        } ?: emptyList()
    }

    // With exactly one country the dropdown indicator is hidden and the modal cannot be opened;
    // with zero countries, only the error view is shown.
    val isSingleCountry = availableCountries.size == 1
    val noCountries = availableCountries.isEmpty()
    val needsCountrySelection = availableCountries.size > 1

    // Determine button title based on capture method
    val imageCaptureMethods = sessionStepData?.imageCaptureMethodsAllowed
        ?: listOf(ImageCaptureMethod.CAMERA_SCAN)

    // This compares whole lists, so only a list holding just CAMERA_SCAN gets the take-photo
    // title. An empty list or any list with another method gets the continue title, while a null
    // list falls back to CAMERA_SCAN.
    val buttonTitle = if (imageCaptureMethods == listOf(ImageCaptureMethod.CAMERA_SCAN)) {
        stringResource(R.string.document_take_photo_front)
    } else {
        stringResource(R.string.common_continue)
    }

    // Initialize on mount
    LaunchedEffect(Unit) {
        if (!hasInitialized) {
            hasInitialized = true

            // The expected country takes priority over the session country; the session country is
            // used only when no expected country is set.
            val preselectedCode = sessionStepData?.countryExpected
                ?: sessionStepData?.country

            if (preselectedCode != null) {
                val country = Country.from(preselectedCode)
                // A session code is used only if that country is in the allowed list; otherwise it
                // is ignored and the next fallback is tried.
                if (country != null && availableCountries.any { it.code == country.code }) {
                    preselectedCountry = country
                    selectedCountry = country
                }
            }

            if (selectedCountry == null) {
                // The detected value is read once, inside an effect, so only a result already
                // present at this point is used. A detection that finishes later does not change
                // the selection.
                val detectedCode = GeolocationManager.detectedCountry.value
                if (detectedCode != null) {
                    val country = Country.fromAlpha2(detectedCode)
                    if (country != null && availableCountries.any { it.code == country.code }) {
                        preselectedCountry = country
                        selectedCountry = country
                    }
                }
            }

            // With one allowed country it is selected but not marked as preselected, and the
            // fallback below is then skipped because a country is already set.
            if (selectedCountry == null && isSingleCountry) {
                selectedCountry = availableCountries.firstOrNull()
            }

            // Default to first country if still none selected
            if (selectedCountry == null && availableCountries.isNotEmpty()) {
                val firstCountry = availableCountries.first()
                preselectedCountry = firstCountry
                selectedCountry = firstCountry
            }
        }
    }

    // Detect country from geolocation on mount
    LaunchedEffect(Unit) {
        // Detection starts only if it was never attempted before, so returning to this screen does
        // not trigger a second lookup.
        if (!GeolocationManager.detectionAttempted.value) {
            GeolocationManager.detectCountry()
        }
    }

    // Reset document when country changes
    LaunchedEffect(selectedCountry) {
        // This runs on the first selection and on every later change, and it replaces any document
        // the user picked with the new country's first document. If that country has no documents,
        // the selection becomes null and the button stays disabled.
        if (selectedCountry != null) {
            selectedDocument = availableDocuments.firstOrNull()
        } else {
            selectedDocument = null
        }
    }

    // Handle continue
    val handleContinue: () -> Unit = {
        selectedDocument?.let { doc ->
            EventService.buttonClicked(
                component = SessionEventComponent.PRIMARY_BUTTON,
                step = SessionEventStep.DOCUMENT_SELECT_DOCUMENT_AND_COUNTRY,
                buttonText = buttonTitle,
                additionalDetails = buildMap {
                    // The document type is always sent. The country code is added only when a
                    // country is selected, for example giving two entries, document_type and
                    // country_code.
                    put("document_type", doc.apiString)
                    selectedCountry?.code?.let { put("country_code", it) }
                }
            )
            // The event is logged before the coordinator takes over. With no selected document,
            // the whole handler does nothing.
            coordinator.didSelectDocument(doc, selectedCountry?.code)
        }
    }

    ScreenContainer {
        Column(
            modifier = modifier.fillMaxSize()
        ) {
            // Header with close button
            FeatureStepsHeader(
                currentStep = currentFeatureIndex + 1,
                totalSteps = totalFeatures,
                onClose = onClose
            )

            // The error branch replaces both the scrollable content and the bottom section, so
            // there is no continue button when no countries are allowed.
            if (noCountries) {
                // No countries available - error state
                NoCountriesErrorView(
                    modifier = Modifier.weight(1f)
                )
            } else {
                // Content
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                        .padding(DiditDimensions.spacingLG),
                    verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingXL),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Title Section
                    TitleSection()

                    // Country Selector - always visible if current country exists
                    selectedCountry?.let { country ->
                        SelectedCountryView(
                            country = country,
                            showDropdownIndicator = needsCountrySelection,
                            onClick = {
                                if (needsCountrySelection) {
                                    // This repeats the showDropdownIndicator condition, so a click still
                                    // cannot open the modal when there is only one country.
                                    showCountrySelector = true
                                }
                            }
                        )
                    }

                    // Document Cards
                    if (availableDocuments.isNotEmpty()) {
                        // The country code is passed to each card together with its document type.
                        DocumentCards(
                            documents = availableDocuments,
                            selectedDocument = selectedDocument,
                            countryCode = selectedCountry?.code,
                            onDocumentSelected = { doc -> selectedDocument = doc }
                        )
                    } else if (selectedCountry != null) {
                        // No documents for selected country
                        NoDocumentsMessage()
                    }
                }

                // Country Selection Modal
                if (showCountrySelector) {
                    // Choosing a country here updates selectedCountry, which starts the reset
                    // effect above and selects the first document of the new country.
                    CountrySelectionModal(
                        countries = availableCountries,
                        selectedCountry = selectedCountry,
                        preselectedCountry = preselectedCountry,
                        onCountrySelected = { country -> selectedCountry = country },
                        onDismiss = { showCountrySelector = false }
                    )
                }

                // Bottom Section
                BottomSection(
                    buttonTitle = buttonTitle,
                    isEnabled = selectedDocument != null && selectedCountry != null,
                    onContinue = handleContinue
                )
            }
        }
    }
}

// MARK: - Sub Components

@Composable
private fun NoCountriesErrorView(
    modifier: Modifier = Modifier
) {
    // The caller supplies a weight modifier, so this column fills the height left under the header
    // and its text is centered within it.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(DiditDimensions.spacingXL),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(R.string.document_configuration_error),
            style = DiditTypography.title,
            color = ThemeManager.primary
        )

        Spacer(modifier = Modifier.height(DiditDimensions.spacingMD))

        Text(
            text = stringResource(R.string.document_no_countries),
            style = DiditTypography.body,
            color = ThemeManager.secondary
        )
    }
}

/**
 * Shows fixed title and subtitle strings and takes no state from the screen.
 */
@Composable
private fun TitleSection() {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM)
    ) {
        Text(
            text = stringResource(R.string.document_select_title),
            style = DiditTypography.title,
            color = ThemeManager.primary
        )

        Text(
            text = stringResource(R.string.document_select_subtitle),
            style = DiditTypography.body,
            color = ThemeManager.secondary
        )
    }
}

/**
 * A card counts as selected when its document type equals the current selection, so at most one
 * equal entry is highlighted.
 */
@Composable
private fun DocumentCards(
    documents: List<DocumentType>,
    selectedDocument: DocumentType?,
    countryCode: String?,
    onDocumentSelected: (DocumentType) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM),
        horizontalAlignment = Alignment.Start
    ) {
        // Label for document section
        SectionLabel(text = stringResource(R.string.document_type_label))

        Column(
            verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD)
        ) {
            // Cards follow the order returned by enabledDocuments, and the first card is the one
            // the reset effect selects by default.
            documents.forEach { docType ->
                val isSelected = selectedDocument == docType

                DocumentSelectorCard(
                    documentType = docType,
                    isSelected = isSelected,
                    countryCode = countryCode,
                    onClick = { onDocumentSelected(docType) }
                )
            }
        }
    }
}

/**
 * Shown only when a country is selected but it has no enabled documents.
 */
@Composable
private fun NoDocumentsMessage() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = DiditDimensions.spacingXL),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(R.string.document_no_documents),
            style = DiditTypography.body,
            color = ThemeManager.secondary
        )
    }
}

/**
 * isEnabled needs both a document and a country, which matches the null checks made by the
 * continue handler.
 */
@Composable
private fun BottomSection(
    buttonTitle: String,
    isEnabled: Boolean,
    onContinue: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(DiditDimensions.spacingLG),
        verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        ButtonSeparator()

        // Document info protection
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The null content description leaves the icon to accessibility services as
            // decoration, while the text next to it carries the message.
            Icon(
                painter = painterResource(R.drawable.security_safe),
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = ThemeManager.surface1
            )

            Spacer(modifier = Modifier.width(DiditDimensions.spacingXS))

            Text(
                text = stringResource(R.string.document_info_protection),
                style = DiditTypography.caption,
                color = ThemeManager.surface1
            )
        }

        // Continue button
        PrimaryButton(
            text = buttonTitle,
            onClick = onContinue,
            modifier = Modifier.fillMaxWidth(),
            enabled = isEnabled
        )

        // Powered by
        PoweredByView()
    }
}
