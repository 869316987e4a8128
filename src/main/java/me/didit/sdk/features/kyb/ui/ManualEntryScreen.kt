/*
 * Renders a manual company-entry form for the KYB flow and submits the result through the
 * coordinator. The form starts from the coordinator's search selections, keeps its values in a
 * single CompanyFormState, and shares two maps with CompanyFormFields: one holds per-field error
 * messages and the other holds field scroll positions. On submit, the click handler clears the
 * coordinator's error and validates the form. If validation fails, it fills the error map and
 * scrolls to the first bad field. If validation passes, it builds a KybCompanyData and calls
 * submitCompany in a coroutine. The loading and error flows from the coordinator drive the button
 * label, the button's enabled state and the inline failure text.
 */
package me.didit.sdk.features.kyb.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.launch
import me.didit.sdk.R
import me.didit.sdk.features.kyb.KybCoordinator
import me.didit.sdk.features.kyb.components.CompanyFormFields
import me.didit.sdk.features.kyb.components.CompanyFormState
import me.didit.sdk.features.kyb.components.firstErrorField
import me.didit.sdk.features.kyb.components.validateCompanyData
import me.didit.sdk.models.kyb.KybCompanyData
import me.didit.sdk.ui.components.FeatureStepsHeader
import me.didit.sdk.ui.components.PoweredByView
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.components.ScreenContainer
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager
import kotlin.math.max

/**
 * Manual KYB entry step — collect a unified [KybCompanyData] payload and
 * submit it via [KybCoordinator.submitCompany].
 *
 * Required fields and the email format are validated client-side before
 * submitting; a submission error from the coordinator is shown above the
 * submit button.
 */
@Composable
internal fun ManualEntryScreen(
    coordinator: KybCoordinator,
    currentStep: Int,
    totalSteps: Int,
    onClose: (() -> Unit)? = null,
) {
    // The tap gesture and the submit handler both use these to dismiss input. The keyboard
    // controller can be null, so every use goes through a safe call.
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // This scope is tied to this composition, so a scroll or submission launched from it is
    // cancelled if the screen leaves composition.
    val scope = rememberCoroutineScope()
    // collectAsState turns each coordinator flow into Compose state, so any change to loading,
    // error or search country recomposes the screen.
    val isLoading by coordinator.isLoading.collectAsState()
    val errorMessage by coordinator.errorMessage.collectAsState()
    val searchCountry by coordinator.searchCountry.collectAsState()
    // Because remember has no key, the accepted country list is read once on first composition and
    // later changes to it are not picked up.
    val acceptedCountryCodes: List<String> = remember { coordinator.acceptedCountries }

    // Strings are resolved here because stringResource only works in composable scope and the
    // onClick lambda is not composable; the templates are filled later with String.format.
    val requiredMsgTemplate = stringResource(R.string.kyb_validation_required)
    val invalidEmailMsg = stringResource(R.string.kyb_validation_invalid_email)
    val submissionFailedTemplate = stringResource(R.string.kyb_submission_failed)

    // Seed the form with the search step's selections (country, company name,
    // registration number) as its initial state.
    var formState by remember {
        // Because the remember block has no keys, the form is seeded only once, and later changes
        // to the search values do not reset what the user typed. A null search country becomes an
        // empty code.
        val initialCountryCode = searchCountry ?: ""
        val prefilledCompanyName = coordinator.searchCompanyName.value
        val prefilledReg = coordinator.searchRegistrationNumber.value
        mutableStateOf(
            CompanyFormState(
                companyName = prefilledCompanyName,
                registrationNumber = prefilledReg,
                searchCountryCode = initialCountryCode,
            ),
        )
    }
    // This is a snapshot map, so adding or removing an entry recomposes the fields that show
    // errors. It is keyed by the same field ids that validation returns.
    val fieldErrors = remember { mutableStateMapOf<String, String>() }
    // This is a plain map: CompanyFormFields writes positions into it without triggering
    // recomposition, and it is read only when a submit fails validation.
    val fieldPositions = remember { mutableMapOf<String, Int>() }

    ScreenContainer(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(Unit) {
                // A tap anywhere on the screen clears focus and hides the keyboard.
                detectTapGestures(onTap = {
                    focusManager.clearFocus()
                    keyboardController?.hide()
                })
            }
            .padding(horizontal = DiditDimensions.spacingXL),
    ) {
        // Back goes to the search results through the coordinator instead of simply popping the
        // screen.
        FeatureStepsHeader(currentStep, totalSteps, onBack = { coordinator.goBackToResults() }, onClose = onClose)

        val scrollState = rememberScrollState()

        // weight(1f) gives the scrolling column all the remaining height, so the button and footer
        // below it stay fixed at the bottom.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(scrollState),
        ) {
            Spacer(Modifier.height(DiditDimensions.spacingXL))
            Text(
                text = stringResource(R.string.kyb_manual_title),
                color = ThemeManager.primary,
                style = DiditTypography.title,
            )
            Spacer(Modifier.height(DiditDimensions.spacingSM))
            Text(
                text = stringResource(R.string.kyb_manual_description),
                color = ThemeManager.secondary,
                style = DiditTypography.body,
            )
            Spacer(Modifier.height(DiditDimensions.spacingXL))

            CompanyFormFields(
                state = formState,
                onStateChange = {
                    formState = it
                },
                fieldErrors = fieldErrors,
                onFieldErrorCleared = { fieldErrors.remove(it) },
                enabled = true,
                acceptedCountryCodes = acceptedCountryCodes,
                fieldPositions = fieldPositions,
            )

            // Submission error, shown inline just above the submit button.
            errorMessage?.let { msg ->
                Spacer(Modifier.height(DiditDimensions.spacingSM))
                // The coordinator's message is inserted into the localized template, and the text
                // stays visible until clearError runs on the next submit.
                Text(
                    text = String.format(submissionFailedTemplate, msg),
                    color = Color(0xFFE53E3E),
                    style = DiditTypography.smallCaption,
                )
            }

            Spacer(Modifier.height(DiditDimensions.spacingLG))
        }

        Spacer(Modifier.height(DiditDimensions.spacingSM))

        // While loading, the label switches to the submitting text and enabled is false, which
        // blocks a second submission.
        PrimaryButton(
            text = if (isLoading) {
                stringResource(R.string.kyb_manual_submitting)
            } else {
                stringResource(R.string.kyb_manual_button)
            },
            onClick = {
                focusManager.clearFocus()
                keyboardController?.hide()
                coordinator.clearError()

                val errors = validateCompanyData(
                    state = formState,
                    requiredMsg = { field ->
                        String.format(requiredMsgTemplate, field)
                    },
                    invalidEmailMsg = invalidEmailMsg,
                )
                if (errors.isNotEmpty()) {
                    // Clearing before putAll drops errors from an earlier attempt for fields that
                    // now pass.
                    fieldErrors.clear()
                    fieldErrors.putAll(errors)
                    // Scroll the first invalid field into view, leaving a
                    // 40px cushion above it. Positions are captured by
                    // CompanyFormFields.
                    val target = firstErrorField(errors)?.let { firstId ->
                        fieldPositions[firstId] ?: 0
                    } ?: 0
                    // For example, if the first error field sits at 300, the form scrolls to 260;
                    // if it sits at 20, max clamps the target to 0. A field with no recorded
                    // position gives 0, which scrolls to the top.
                    scope.launch {
                        scrollState.animateScrollTo(max(0, target - 40))
                    }
                    return@PrimaryButton
                }

                fieldErrors.clear()
                val companyData = KybCompanyData(
                    companyName = formState.companyName.trim(),
                    registrationNumber = formState.registrationNumber.trim().ifBlank { null },
                    countryCode = formState.countryCode,
                    region = formState.region.trim().ifBlank { null },
                    incorporationDate = formState.incorporationDate.ifBlank { null },
                    taxNumber = formState.taxNumber.trim().ifBlank { null },
                    legalAddress = formState.legalAddress.trim().ifBlank { null },
                    companyType = formState.companyType.trim().ifBlank { null },
                    alternativeNames = formState.alternativeNames.trim().ifBlank { null },
                    natureOfBusiness = formState.natureOfBusiness.trim().ifBlank { null },
                    registeredCapitalAmount = formState.registeredCapitalAmount.trim().toDoubleOrNull(),
                    registeredCapitalCurrency = formState.registeredCapitalCurrency.ifBlank { null },
                    website = formState.website.trim().ifBlank { null },
                    email = formState.email.trim().ifBlank { null },
                    legalEntityIdentifier = formState.legalEntityIdentifier.trim().ifBlank { null },
                    locationOfRegistration = formState.locationOfRegistration.trim().ifBlank { null },
                    controlScheme = formState.controlScheme.trim().ifBlank { null },
                    phone = if (formState.phoneNationalNumber.isBlank()) null else {
                        "+${formState.phoneCountryCallingCode}${formState.phoneNationalNumber.replace(Regex("[^0-9]"), "")}"
                    },
                )
                scope.launch { coordinator.submitCompany(companyData) }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !isLoading,
        )

        Spacer(Modifier.height(DiditDimensions.spacingMD))
        // The footer sits outside the scrolling column, so it stays visible below the button.
        PoweredByView(Modifier.fillMaxWidth())
        Spacer(Modifier.height(DiditDimensions.spacingSM))
    }
}
