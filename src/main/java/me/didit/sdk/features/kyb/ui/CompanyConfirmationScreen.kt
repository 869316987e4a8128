/*
 * Renders a KYB company form, prefilled from the coordinator's check result field by field with
 * the session's company summary as fallback, and submits the edited values as KybCompanyData.
 * Prefill runs through private helpers: parsePhonePrefill splits a "+code number" phone into
 * calling code, country and digits, and resolveIncorporationDate picks the first usable YYYY-MM-DD
 * date from up to three sources. The coordinator's kybCheck, isLoading and errorMessage flows
 * drive recomposition, while edits live in local Compose state. On button tap the form is
 * validated first; failures are stored per field and the view scrolls to the first one, otherwise
 * trimmed values go to coordinator.submitCompany in a coroutine.
 */
package me.didit.sdk.features.kyb.ui

import androidx.compose.foundation.gestures.detectTapGestures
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
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import me.didit.sdk.R
import me.didit.sdk.core.utils.CountryUtils
import me.didit.sdk.features.kyb.KybCoordinator
import me.didit.sdk.features.kyb.components.CompanyFormFields
import me.didit.sdk.features.kyb.components.CompanyFormState
import me.didit.sdk.features.kyb.components.firstErrorField
import me.didit.sdk.features.kyb.components.validateCompanyData
import me.didit.sdk.models.kyb.KybCheckResponse
import me.didit.sdk.models.kyb.KybCompanyData
import me.didit.sdk.models.kyb.KybCompanySummaryRaw
import me.didit.sdk.models.session.SessionStepData
import me.didit.sdk.ui.components.FeatureStepsHeader
import me.didit.sdk.ui.components.PoweredByView
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.components.ScreenContainer
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager
import kotlinx.coroutines.launch

/**
 * KYB company confirmation screen.
 *
 * Prefills the company-details form from the KYB check or the session's
 * company data, lets the user edit it, validates it and submits it
 * through the [KybCoordinator].
 */
@Composable
internal fun CompanyConfirmationScreen(
    coordinator: KybCoordinator,
    currentStep: Int,
    totalSteps: Int,
    onClose: (() -> Unit)? = null,
) {
    // Captured here because the tap handler and the button lambda are not composable and cannot
    // read composition locals themselves.
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // Scope bound to this composition and cancelled when it leaves; the scroll animation and the
    // submit call are both launched in it.
    val scope = rememberCoroutineScope()

    // Each collectAsState recomposes the screen when its flow emits; kybCheck also keys
    // initialState below.
    val kybCheck by coordinator.kybCheck.collectAsState()
    val isLoading by coordinator.isLoading.collectAsState()
    val error by coordinator.errorMessage.collectAsState()

    // Remembered without keys, so both values are read once and later changes on the coordinator
    // are not seen here.
    val sessionStepData: SessionStepData? = remember { coordinator.sessionStepData }
    val acceptedCountries: List<String> = remember { coordinator.acceptedCountries }

    // Resolve string resources eagerly so they can be referenced inside
    // non-composable lambdas (validate / onClick).
    val requiredMsg = stringResource(R.string.kyb_validation_required)
    val invalidEmailMsg = stringResource(R.string.kyb_validation_invalid_email)
    // Formatted with the coordinator's error message when the submit error text is shown.
    val submitErrorTemplate = stringResource(R.string.kyb_submission_failed)

    // Recomputed when kybCheck or sessionStepData changes. Each field takes the check value and
    // falls back to the session company only when the check value is null, so a present but empty
    // check value still wins; absent from both gives "".
    val initialState = remember(kybCheck, sessionStepData) {
        val company = sessionStepData?.kybCompany
        // Example: "+34 612 345 678" yields calling code "34" and national number "612345678"; a
        // null or unparseable phone gives null.
        val parsedPhone = parsePhonePrefill(
            phoneRaw = kybCheck?.phone ?: company?.phone,
            companyCountryCode = kybCheck?.countryCode ?: company?.countryCode,
        )
        // alternativeNames, legalEntityIdentifier and locationOfRegistration come only from the
        // check. Without a parsed phone the form starts on calling code "1", country "US" and an
        // empty number.
        CompanyFormState(
            companyName = kybCheck?.companyName ?: company?.companyName.orEmpty(),
            alternativeNames = kybCheck?.alternativeNames.orEmpty(),
            registrationNumber = kybCheck?.registrationNumber
                ?: company?.registrationNumber.orEmpty(),
            taxNumber = kybCheck?.taxNumber ?: company?.taxNumber.orEmpty(),
            countryCode = kybCheck?.countryCode ?: company?.countryCode.orEmpty(),
            region = kybCheck?.region ?: company?.region.orEmpty(),
            companyType = kybCheck?.companyType ?: company?.companyType.orEmpty(),
            incorporationDate = resolveIncorporationDate(kybCheck, company),
            legalEntityIdentifier = kybCheck?.legalEntityIdentifier.orEmpty(),
            locationOfRegistration = kybCheck?.locationOfRegistration.orEmpty(),
            legalAddress = kybCheck?.registeredAddress
                ?: company?.registeredAddress.orEmpty(),
            natureOfBusiness = kybCheck?.natureOfBusiness
                ?: company?.natureOfBusiness.orEmpty(),
            website = kybCheck?.website ?: company?.website.orEmpty(),
            email = kybCheck?.email ?: company?.email.orEmpty(),
            phoneCountryCallingCode = parsedPhone?.callingCode ?: "1",
            phoneCountryAlpha2 = parsedPhone?.alpha2Code ?: "US",
            phoneNationalNumber = parsedPhone?.nationalNumber ?: "",
        )
    }

    // Seeded once from the first initialState; a later initialState, for example after kybCheck
    // emits, does not replace values already held here.
    var formState by remember {
        mutableStateOf(initialState)
    }
    // Field key to message; a snapshot state map so CompanyFormFields recomposes when errors are
    // added or removed.
    val fieldErrors = remember { mutableStateMapOf<String, String>() }

    // Field → scroll position. Used to auto-scroll to the first failing
    // field after a submit attempt.
    val fieldPositions = remember { mutableMapOf<String, Int>() }

    // The tap detector on the whole container clears focus and hides the keyboard when the user
    // taps outside an input.
    ScreenContainer(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(Unit) {
                detectTapGestures(onTap = {
                    focusManager.clearFocus()
                    keyboardController?.hide()
                })
            }
            .padding(
                horizontal = DiditDimensions.spacingXL,
                vertical = 0.dp,
            ),
        content = {
            FeatureStepsHeader(
                currentStep = currentStep,
                totalSteps = totalSteps,
                onClose = onClose,
            )

            val scrollState = rememberScrollState()

            // Scrollable column for the body — keeps the CTA and power
            // badge anchored at the bottom of the screen.
            androidx.compose.foundation.layout.Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(scrollState),
            ) {
                Spacer(modifier = Modifier.height(DiditDimensions.spacingXL))

                Text(
                    text = stringResource(R.string.kyb_confirmation_title),
                    color = ThemeManager.primary,
                    style = DiditTypography.title,
                )
                Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))

                Text(
                    text = stringResource(R.string.kyb_confirmation_description),
                    color = ThemeManager.secondary,
                    style = DiditTypography.body,
                )
                Spacer(modifier = Modifier.height(DiditDimensions.spacingXL))

                // Edits come back as whole state values through onStateChange. This is the only
                // code handed fieldPositions, so the positions the button scrolls to come from
                // here.
                CompanyFormFields(
                    state = formState,
                    onStateChange = { formState = it },
                    fieldErrors = fieldErrors,
                    onFieldErrorCleared = { key ->
                        fieldErrors.remove(key)
                    },
                    enabled = true,
                    acceptedCountryCodes = acceptedCountries,
                    fieldPositions = fieldPositions,
                )

                // error is a delegated property, so the null check does not smart-cast it, which
                // is why the next lines use error!!.
                if (error != null) {
                    Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))
                    Text(
                        text = submitErrorTemplate.format(error!!),
                        color = Color(0xFFE53E3E),
                        style = DiditTypography.smallCaption,
                    )
                }

                Spacer(modifier = Modifier.height(DiditDimensions.spacingLG))
            }

            Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))

            val buttonLabel = if (isLoading) {
                // While loading the label changes and the button below is disabled, so a second
                // submit cannot start until the coordinator stops loading.
                stringResource(R.string.kyb_confirmation_confirming)
            } else {
                stringResource(R.string.kyb_confirmation_button)
            }
            PrimaryButton(
                text = buttonLabel,
                onClick = {
                    focusManager.clearFocus()
                    keyboardController?.hide()
                    coordinator.clearError()

                    val errs = validateCompanyData(
                        state = formState,
                        requiredMsg = { field -> requiredMsg.format(field) },
                        invalidEmailMsg = invalidEmailMsg,
                    )
                    if (errs.isNotEmpty()) {
                        // Replaced, not merged, so fields fixed since the last attempt lose their
                        // old messages.
                        fieldErrors.clear()
                        fieldErrors.putAll(errs)
                        // Scroll the first failing field into view.
                        val firstKey = firstErrorField(errs)
                        // If no field key is found or it has no recorded position, the target
                        // falls back to 0, the top of the body.
                        val targetPos = firstKey?.let { fieldPositions[it] } ?: 0
                        scope.launch {
                            // Scrolls to 40 pixels above the field, clamped at 0: a field at 300
                            // scrolls to 260, one at 25 scrolls to 0.
                            val safeTarget = (targetPos - 40).coerceAtLeast(0)
                            scrollState.animateScrollTo(safeTarget)
                        }
                        // Returns from the onClick lambda only; nothing is sent to the coordinator
                        // on a failed validation.
                        return@PrimaryButton
                    }
                    fieldErrors.clear()

                    val phoneFull = if (formState.phoneNationalNumber.isNotBlank()) {
                        // Non-digits are stripped before the calling code is prefixed: "612 34-56
                        // 78" with code "34" becomes "+34612345678".
                        val digits = formState.phoneNationalNumber.replace(
                            Regex("[^0-9]"),
                            "",
                        )
                        "+${formState.phoneCountryCallingCode}$digits"
                    } else {
                        // A blank national number sends no phone at all, whatever calling code is
                        // selected. In the payload built next, optional text fields are trimmed
                        // and become null when blank, and registeredCapitalAmount becomes null
                        // when its text is not a number, such as "1,000".
                        null
                    }

                    val data = KybCompanyData(
                        companyName = formState.companyName.trim(),
                        registrationNumber = formState.registrationNumber
                            .trim().ifBlank { null },
                        countryCode = formState.countryCode,
                        region = formState.region.trim().ifBlank { null },
                        incorporationDate = formState.incorporationDate
                            .ifBlank { null },
                        taxNumber = formState.taxNumber.trim().ifBlank { null },
                        legalAddress = formState.legalAddress
                            .trim().ifBlank { null },
                        companyType = formState.companyType.trim().ifBlank { null },
                        alternativeNames = formState.alternativeNames
                            .trim().ifBlank { null },
                        natureOfBusiness = formState.natureOfBusiness
                            .trim().ifBlank { null },
                        registeredCapitalAmount = formState.registeredCapitalAmount
                            .trim()
                            .toDoubleOrNull(),
                        registeredCapitalCurrency = formState.registeredCapitalCurrency
                            .ifBlank { null },
                        website = formState.website.trim().ifBlank { null },
                        email = formState.email.trim().ifBlank { null },
                        phone = phoneFull,
                        legalEntityIdentifier = formState.legalEntityIdentifier
                            .trim().ifBlank { null },
                        locationOfRegistration = formState.locationOfRegistration
                            .trim().ifBlank { null },
                        controlScheme = formState.controlScheme
                            .trim().ifBlank { null },
                    )

                    scope.launch { coordinator.submitCompany(data) }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isLoading,
            )
            Spacer(modifier = Modifier.height(DiditDimensions.spacingMD))
            PoweredByView(
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))
        },
    )
}

/**
 * A space is required after the calling code, so "+34612345678" gives null; a run of five or more
 * digits after the plus also fails, since the fifth digit cannot match the required whitespace.
 * The country comes from resolvePhoneCountryAlpha2Code using the company country as a hint.
 */
private fun parsePhonePrefill(
    phoneRaw: String?,
    companyCountryCode: String?,
): PhonePrefill? {
    // Expects `+{calling code} {national number}`; returns null when the
    // value is missing, in another shape, or has fewer than 4 digits.
    val match = Regex("^\\+(\\d{1,4})\\s+(.+)$").find(phoneRaw?.trim().orEmpty())
        ?: return null
    val callingCode = match.groupValues[1]
    // Separators in the national part are dropped: "(20) 7946-1234" becomes "2079461234".
    val nationalDigits = match.groupValues[2].replace(Regex("[^0-9]"), "")
    // Example: "+1 123" keeps only three digits, so it returns null and the form uses its default
    // phone.
    if (nationalDigits.length < 4) return null
    return PhonePrefill(
        callingCode = callingCode,
        alpha2Code = resolvePhoneCountryAlpha2Code(callingCode, companyCountryCode),
        nationalNumber = nationalDigits,
    )
}

/** Keeps only the leading `YYYY-MM-DD` part of a date, or returns an empty string. */
private fun normalizeIncorporationDate(value: String?): String {
    val trimmed = value?.trim().orEmpty()
    if (trimmed.isBlank()) return ""
    // The match is anchored at the start: "2015-03-07T00:00:00Z" becomes "2015-03-07", while
    // "07/03/2015" gives "".
    return Regex("^(\\d{4}-\\d{2}-\\d{2})").find(trimmed)?.groupValues?.get(1).orEmpty()
}

/**
 * Tries the check's own date, then the check's registryData date, then the session company's date;
 * each is normalized first, so an unusable earlier value is skipped instead of blocking later
 * ones. Returns "" when none matches.
 */
private fun resolveIncorporationDate(
    kybCheck: KybCheckResponse?,
    sessionCompany: KybCompanySummaryRaw?,
): String {
    val fromCheck = normalizeIncorporationDate(kybCheck?.incorporationDate)
    if (fromCheck.isNotBlank()) return fromCheck

    val fromRegistry = normalizeIncorporationDate(kybCheck?.registryData?.incorporationDate)
    if (fromRegistry.isNotBlank()) return fromRegistry

    return normalizeIncorporationDate(sessionCompany?.incorporationDate)
}

private fun resolvePhoneCountryAlpha2Code(
    callingCode: String,
    companyCountryCode: String?,
): String {
    // Trimmed and uppercased so a value like " ca" can still match as "CA".
    val normalizedCompanyCountry = companyCountryCode?.trim()?.uppercase()
    // A calling code can belong to several countries, such as "1"; the company country is kept
    // only when it is two letters and CountryUtils maps it to exactly the parsed calling code.
    if (normalizedCompanyCountry != null &&
        normalizedCompanyCountry.length == 2 &&
        CountryUtils.alpha2ToCallingCode(normalizedCompanyCountry) == callingCode
    ) {
        return normalizedCompanyCountry
    }

    // Otherwise the country comes from CountryUtils' reverse lookup, or "US" when that returns
    // null.
    return CountryUtils.callingCodeToAlpha2(callingCode) ?: "US"
}
