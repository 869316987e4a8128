/*
 * Renders the resubmission screen, which explains why a verification must be redone and lets the
 * user continue. ResubmitInfoScreen reads the reasons map from DiditSdk.sessionStepData once per
 * composition and sorts it by key into (key, feature, reason) triples. It passes the triples to
 * ReasonsCard, which draws one ReasonRow per entry. Each row turns its raw strings into display
 * text: translateFeatureName uses FeatureType labels, and translateReasonCode uses the
 * reasonCodeResources table. Both fall back to a sentence-cased copy of the raw string when no
 * match is found, so unknown values still show readable text.
 */
package me.didit.sdk.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import me.didit.sdk.DiditSdk
import me.didit.sdk.R
import me.didit.sdk.ui.components.AppLogo
import me.didit.sdk.ui.components.ButtonSeparator
import me.didit.sdk.ui.components.PoweredByView
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.components.ScreenContainer
import me.didit.sdk.ui.flow.FeatureType
import me.didit.sdk.ui.theme.DiditColors
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Maps resubmit reason codes to localized string resources.
 */
private val reasonCodeResources: Map<String, Int> = mapOf(
    "ADDRESS_MISMATCH_WITH_PROVIDED" to R.string.resubmit_reason_address_mismatch_with_provided,
    "AGE_BELOW_MINIMUM" to R.string.resubmit_reason_age_below_minimum,
    "AGE_NOT_DETECTED" to R.string.resubmit_reason_age_not_detected,
    "AGE_VERIFICATION_FAILED" to R.string.resubmit_reason_age_verification_failed,
    "AML_CHECK_FAILED" to R.string.resubmit_reason_aml_check_failed,
    "BARCODE_NOT_DETECTED" to R.string.resubmit_reason_barcode_not_detected,
    "BARCODE_VALIDATION_FAILED" to R.string.resubmit_reason_barcode_validation_failed,
    "BLACKLISTED" to R.string.resubmit_reason_blacklisted,
    "BREACHED_EMAIL_DETECTED" to R.string.resubmit_reason_breached_email_detected,
    "COULD_NOT_DETECT_DOCUMENT_TYPE" to R.string.resubmit_reason_could_not_detect_document_type,
    "COULD_NOT_PERFORM_AML_SCREENING" to R.string.resubmit_reason_could_not_perform_aml_screening,
    "COULD_NOT_PERFORM_DATABASE_VALIDATION" to R.string.resubmit_reason_could_not_perform_database_validation,
    "COULD_NOT_RECOGNIZE_DOCUMENT" to R.string.resubmit_reason_could_not_recognize_document,
    "COUNTRY_FROM_DOCUMENT_DOES_NOT_MATCH_COUNTRY_FROM_IP" to R.string.resubmit_reason_country_from_document_does_not_match_country_from_ip,
    "COUNTRY_MISMATCH_WITH_PROVIDED" to R.string.resubmit_reason_country_mismatch_with_provided,
    "CUSTOM_STATUS_RULE_TRIGGERED" to R.string.resubmit_reason_custom_status_rule_triggered,
    "DATABASE_VALIDATION_FAILED" to R.string.resubmit_reason_database_validation_failed,
    "DATABASE_VALIDATION_NO_MATCH" to R.string.resubmit_reason_database_validation_no_match,
    "DATABASE_VALIDATION_PARTIAL_MATCH" to R.string.resubmit_reason_database_validation_partial_match,
    "DATA_INCONSISTENT" to R.string.resubmit_reason_data_inconsistent,
    "DATE_OF_BIRTH_NOT_DETECTED" to R.string.resubmit_reason_date_of_birth_not_detected,
    "DEFAULT" to R.string.resubmit_reason_default,
    "DISPOSABLE_EMAIL_DETECTED" to R.string.resubmit_reason_disposable_email_detected,
    "DISPOSABLE_NUMBER_DETECTED" to R.string.resubmit_reason_disposable_number_detected,
    "DOB_MISMATCH_WITH_PROVIDED" to R.string.resubmit_reason_dob_mismatch_with_provided,
    "DOCUMENT_COUNTRY_NOT_ALLOWED" to R.string.resubmit_reason_document_country_not_allowed,
    "DOCUMENT_EXPIRED" to R.string.resubmit_reason_document_expired,
    "DOCUMENT_METADATA_MISMATCH" to R.string.resubmit_reason_document_metadata_mismatch,
    "DOCUMENT_NAME_DIFFERENT_FROM_OTHER_APPROVED_DOCUMENTS" to R.string.resubmit_reason_document_name_different_from_other_approved_documents,
    "DOCUMENT_NOT_SUPPORTED_FOR_APPLICATION" to R.string.resubmit_reason_document_not_supported_for_application,
    "DOCUMENT_NUMBER_NOT_DETECTED" to R.string.resubmit_reason_document_number_not_detected,
    "DOCUMENT_SIDES_MISMATCH" to R.string.resubmit_reason_document_sides_mismatch,
    "EXPIRATION_DATE_NOT_DETECTED" to R.string.resubmit_reason_expiration_date_not_detected,
    "FRONT_SIDE_UPLOADED_WHEN_BACK_EXPECTED" to R.string.resubmit_reason_front_side_uploaded_when_back_expected,
    "FULL_NAME_MISMATCH_WITH_PROVIDED" to R.string.resubmit_reason_full_name_mismatch_with_provided,
    "FUTURE_ISSUE_DATE" to R.string.resubmit_reason_future_issue_date,
    "GENDER_MISMATCH_WITH_PROVIDED" to R.string.resubmit_reason_gender_mismatch_with_provided,
    "HIGH_FACE_LUMINANCE" to R.string.resubmit_reason_high_face_luminance,
    "HIGH_FACE_OCCLUSION" to R.string.resubmit_reason_high_face_occlusion,
    "IDENTIFICATION_NUMBER_MISMATCH_WITH_PROVIDED" to R.string.resubmit_reason_identification_number_mismatch_with_provided,
    "INVALID_DATE" to R.string.resubmit_reason_invalid_date,
    "INVALID_DOCUMENT_TYPE" to R.string.resubmit_reason_invalid_document_type,
    "LOW_FACE_LUMINANCE" to R.string.resubmit_reason_low_face_luminance,
    "LOW_FACE_MATCH_SIMILARITY" to R.string.resubmit_reason_low_face_match_similarity,
    "LOW_FACE_QUALITY" to R.string.resubmit_reason_low_face_quality,
    "LOW_LIVENESS_SCORE" to R.string.resubmit_reason_low_liveness_score,
    "MAXIMUM_AGE_EXCEEDED" to R.string.resubmit_reason_maximum_age_exceeded,
    "MINIMUM_AGE_NOT_MET" to R.string.resubmit_reason_minimum_age_not_met,
    "MISSING_ADDRESS_INFORMATION" to R.string.resubmit_reason_missing_address_information,
    "MRZ_NOT_DETECTED" to R.string.resubmit_reason_mrz_not_detected,
    "MRZ_VALIDATION_FAILED" to R.string.resubmit_reason_mrz_validation_failed,
    "MULTIPLE_FACES_DETECTED" to R.string.resubmit_reason_multiple_faces_detected,
    "NAME_MISMATCH_WITH_PROVIDED" to R.string.resubmit_reason_name_mismatch_with_provided,
    "NAME_NOT_DETECTED" to R.string.resubmit_reason_name_not_detected,
    "NATIONALITY_MISMATCH_WITH_PROVIDED" to R.string.resubmit_reason_nationality_mismatch_with_provided,
    "NO_FACE_DETECTED" to R.string.resubmit_reason_no_face_detected,
    "POA_COUNTRY_MISMATCH_WITH_PROVIDED" to R.string.resubmit_reason_poa_country_mismatch_with_provided,
    "POA_DOCUMENT_EXPIRED" to R.string.resubmit_reason_poa_document_expired,
    "POA_DOCUMENT_NOT_SUPPORTED" to R.string.resubmit_reason_poa_document_not_supported,
    "POA_NAME_NOT_DETECTED" to R.string.resubmit_reason_poa_name_not_detected,
    "POOR_DOCUMENT_QUALITY" to R.string.resubmit_reason_poor_document_quality,
    "PORTRAIT_IMAGE_NOT_DETECTED" to R.string.resubmit_reason_portrait_image_not_detected,
    "PORTRAIT_MANIPULATION_DETECTED" to R.string.resubmit_reason_portrait_manipulation_detected,
    "POSSIBLE_MATCH_FOUND" to R.string.resubmit_reason_possible_match_found,
    "PRINTED_COPY_DETECTED" to R.string.resubmit_reason_printed_copy_detected,
    "PRIVATE_NETWORK_DETECTED" to R.string.resubmit_reason_private_network_detected,
    "QR_NOT_DETECTED" to R.string.resubmit_reason_qr_not_detected,
    "QR_VALIDATION_FAILED" to R.string.resubmit_reason_qr_validation_failed,
    "SCREEN_CAPTURE_DETECTED" to R.string.resubmit_reason_screen_capture_detected,
    "UNABLE_TO_EXTRACT_ISSUE_DATE" to R.string.resubmit_reason_unable_to_extract_issue_date,
    "UNSUPPORTED_DOCUMENT_LANGUAGE" to R.string.resubmit_reason_unsupported_document_language,
    "VERIFICATION_CODE_ATTEMPTS_EXCEEDED" to R.string.resubmit_reason_verification_code_attempts_exceeded,
    "VOIP_NUMBER_DETECTED" to R.string.resubmit_reason_voip_number_detected
)

/**
 * Resubmit Info screen showing the reason for resubmission and instructions.
 *
 * Displays a card listing each feature that needs re-verification and its reason.
 *
 * @param onContinue Called when user taps Continue
 * @param modifier Modifier for the layout
 */
@Composable
fun ResubmitInfoScreen(
    onContinue: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Both the session data and its map may be null. This value is read directly rather than held
    // in Compose state, so a change only shows up when this composable recomposes for some other
    // reason.
    val resubmitReasons = DiditSdk.sessionStepData?.resubmitReasons

    // Sort by key
    val sortedReasons = resubmitReasons?.entries
        ?.sortedBy { it.key }
        ?.map { Triple(it.key, it.value.feature, it.value.reason) }
        ?: emptyList()

    // The content lambda accepts weight(1f), so it is a weighted scope. The scrolling column
    // therefore takes the space the unweighted footer column leaves over, which keeps the button
    // reachable when the reason list is long.
    ScreenContainer(modifier = modifier) {
        // Scrollable content area
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = DiditDimensions.spacingLG),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // App logo at top
            AppLogo(
                modifier = Modifier.padding(top = DiditDimensions.spacingLG),
                height = DiditDimensions.logoHeightLarge,
                true
            )

            // Gaps between the logo, title and description come from explicit spacers, because
            // this column sets no spacedBy arrangement.
            Spacer(modifier = Modifier.height(DiditDimensions.spacingLG))

            // Title
            Text(
                text = stringResource(R.string.resubmit_modal_title),
                style = DiditTypography.title,
                textAlign = TextAlign.Center,
                color = ThemeManager.primary
            )

            Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))

            // Description
            Text(
                text = stringResource(R.string.resubmit_modal_description),
                style = DiditTypography.body,
                textAlign = TextAlign.Center,
                color = ThemeManager.secondary
            )

            // Reasons card
            if (sortedReasons.isNotEmpty()) {
                // The spacer sits inside the check, so an empty reason list leaves no extra gap
                // between the description and the bottom spacer.
                Spacer(modifier = Modifier.height(DiditDimensions.spacingLG))
                // A null map and an empty map both yield an empty list, and then the card is not
                // drawn at all. Otherwise the card gets the list already sorted, for example keys
                // "b" then "a" show as "a" then "b".
                ReasonsCard(reasons = sortedReasons)
            }

            // This trailing gap keeps the last scrolled item from sitting flush against the
            // footer.
            Spacer(modifier = Modifier.height(DiditDimensions.spacingLG))
        }

        // Continue button footer
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = DiditDimensions.spacingLG)
                .padding(bottom = DiditDimensions.spacingLG),
            verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Unlike the scrolling column, the footer relies on spacedBy(spacingMD) for its gaps,
            // so each of its three children is separated by that spacing.
            ButtonSeparator()

            // The tap is forwarded unchanged. This screen does not alter the session data or the
            // reasons before calling onContinue.
            PrimaryButton(
                text = stringResource(R.string.resubmit_continue_button),
                onClick = onContinue
            )

            // The attribution stays in the non-scrolling footer, so it remains on screen together
            // with the button.
            PoweredByView()
        }
    }
}

/**
 * Card showing all resubmit reasons.
 */
@Composable
private fun ReasonsCard(
    reasons: List<Triple<String, String, String>>
) {
    // Modifier order matters here. The background and border share the same 12dp rounded shape,
    // and padding comes last, so the fill and outline cover the padded area while the text sits
    // inset inside the border.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = ThemeManager.surface2,
                shape = RoundedCornerShape(12.dp)
            )
            .border(
                width = 1.dp,
                color = ThemeManager.secondary.copy(alpha = 0.2f),
                shape = RoundedCornerShape(12.dp)
            )
            .padding(DiditDimensions.spacingMD),
        verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM)
    ) {
        // Card title
        Text(
            text = stringResource(R.string.resubmit_reasons_title),
            style = DiditTypography.body,
            fontWeight = FontWeight.SemiBold,
            color = ThemeManager.primary
        )

        // This spacer is a child of a spacedBy(spacingSM) column, so the gap between the title and
        // the first row is spacingSM + 4dp + spacingSM, not just 4dp.
        Spacer(modifier = Modifier.height(4.dp))

        // Each reason row
        reasons.forEachIndexed { index, (_, feature, reason) ->
            ReasonRow(feature = feature, reason = reason)
            // Dividers go only between rows, never after the last one. With 3 reasons, dividers
            // follow indices 0 and 1, giving 2 dividers, and a single reason gets none. The
            // triple's key is ignored here and was only used for sorting.
            if (index < reasons.size - 1) {
                // Each divider is also a child of the spaced column, so it gets spacingSM above
                // and below it.
                HorizontalDivider(
                    color = ThemeManager.surface1.copy(alpha = 0.1f),
                    thickness = 1.dp
                )
            }
        }
    }
}

/**
 * Single reason row showing feature name and localized reason text.
 */
@Composable
private fun ReasonRow(feature: String, reason: String) {
    // This is a plain function, not a composable, so it runs again on every recomposition of the
    // row.
    val featureName = translateFeatureName(feature)
    // Top alignment keeps the icon level with the first line of the feature name when the reason
    // text wraps onto several lines.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM),
        verticalAlignment = Alignment.Top
    ) {
        // A null content description makes the icon purely decorative for accessibility, so the
        // adjacent text carries the meaning. The 2dp top padding is taken from inside the 20dp
        // box, which shifts the glyph down within it.
        Icon(
            painter = painterResource(R.drawable.ic_close_circle_fill),
            contentDescription = null,
            tint = DiditColors.warning,
            modifier = Modifier
                .size(20.dp)
                .padding(top = 2.dp)
        )

        // The column holds two text lines, feature name above reason, separated by 2dp.
        Column(
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            // The text shown is the label from translateFeatureName, not the raw feature string.
            Text(
                text = featureName,
                style = DiditTypography.body,
                fontWeight = FontWeight.SemiBold,
                color = ThemeManager.primary
            )
            // translateReasonCode is composable because it may call stringResource. It therefore
            // has to be called from composition, as it is here.
            Text(
                text = translateReasonCode(reason),
                style = DiditTypography.caption,
                color = ThemeManager.secondary
            )
        }
    }
}

/**
 * Translate a feature type to a user-friendly name.
 */
private fun translateFeatureName(feature: String): String {
    // The feature is uppercased before lookup, so casing in the session data does not affect
    // matching. If FeatureType.fromValue yields null or the label is null, the raw string is
    // sentence-cased instead. For example, "proof_of_address" becomes "proof of address" and then
    // "Proof of address".
    return FeatureType.fromValue(feature.uppercase())?.label
        ?: feature.replace("_", " ").lowercase().replaceFirstChar { it.uppercase() }
}

/**
 * Translate a reason code to localized user-friendly text,
 * falling back to a readable form of the code when no resource is known.
 */
@Composable
private fun translateReasonCode(reason: String): String {
    // The code is normalised before lookup: uppercased, with spaces turned into underscores. Both
    // "low face quality" and "LOW_FACE_QUALITY" therefore become the key LOW_FACE_QUALITY.
    val code = reason.uppercase().replace(" ", "_")
    // A matched key resolves to the localized string for the current configuration. The fallback
    // works on the original reason, not on the normalised code: "Custom Rule_X" becomes "Custom
    // Rule X", then "custom rule x", then "Custom rule x".
    return reasonCodeResources[code]?.let { resId ->
        stringResource(resId)
    } ?: reason.replace("_", " ").lowercase().replaceFirstChar { it.uppercase() }
}
