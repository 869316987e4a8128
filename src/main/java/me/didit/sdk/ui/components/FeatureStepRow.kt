/*
 * Renders one step of a feature list as an icon followed by a label, both drawn in the same color
 * so the row looks highlighted or dimmed as a unit. Two mappings turn a FeatureType into a
 * drawable and into display text, and FeatureStepRow calls both for the same feature. Both when
 * expressions have no else branch, so a new enum constant must be added to each of them before the
 * code compiles.
 */
package me.didit.sdk.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import me.didit.sdk.R
import me.didit.sdk.ui.flow.FeatureType
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Feature step row: an icon followed by the feature's label.
 *
 * Active = primary, inactive = `surface1`. [isBig] uses wider spacing,
 * a larger icon and larger text.
 */
@Composable
fun FeatureStepRow(
    feature: FeatureType,
    isActive: Boolean = false,
    isBig: Boolean = false,
    modifier: Modifier = Modifier
) {
    // One color feeds both the icon tint and the text; for example, isActive=false gives surface1
    // to both.
    val color = if (isActive) ThemeManager.primary else ThemeManager.surface1

    // isBig switches the gap between icon and label from spacingSM to spacingMD.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(if (isBig) DiditDimensions.spacingMD else DiditDimensions.spacingSM),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null contentDescription marks the icon as decorative, so accessibility services read
        // only the label Text that follows.
        Icon(
            painter = painterResource(getIconResId(feature)),
            contentDescription = null,
            modifier = Modifier.size(if (isBig) DiditDimensions.iconLarge else DiditDimensions.iconMedium),
            tint = color
        )
        // Only fontSize is replaced on a copy of stepTitle, so the other style attributes stay as
        // stepTitle defines them. The 14.sp and 16.sp sizes are fixed here rather than taken from
        // DiditDimensions.
        Text(
            text = feature.localizedLabel(),
            color = color,
            style = DiditTypography.stepTitle.copy(
                fontSize = if (isBig) 16.sp else 14.sp
            )
        )
    }
}

/**
 * Maps a [FeatureType] to its corresponding drawable resource ID.
 */
private fun getIconResId(type: FeatureType): Int = when (type) {
    // Several constants share one drawable: FACE and LIVENESS both use the liveness icon, and
    // DOCUMENT_AI reuses the KYB documents icon. The icon alone therefore cannot tell these
    // features apart.
    FeatureType.ID_VERIFICATION -> R.drawable.ic_feature_id_verification
    FeatureType.NFC -> R.drawable.ic_feature_nfc
    FeatureType.FACE, FeatureType.LIVENESS -> R.drawable.ic_feature_liveness
    FeatureType.FACE_MATCH -> R.drawable.ic_feature_face_match
    FeatureType.AGE_ESTIMATION -> R.drawable.ic_feature_age_estimation
    FeatureType.PHONE, FeatureType.PHONE_VERIFICATION -> R.drawable.ic_feature_phone
    FeatureType.EMAIL, FeatureType.EMAIL_VERIFICATION -> R.drawable.ic_feature_email
    FeatureType.PROOF_OF_ADDRESS -> R.drawable.ic_feature_poa
    FeatureType.DOCUMENT_AI -> R.drawable.ic_feature_kyb_documents
    FeatureType.QUESTIONNAIRE -> R.drawable.ic_feature_questionnaire
    FeatureType.BUSINESS_VERIFICATION -> R.drawable.ic_feature_kyb
    // Together with BUSINESS_VERIFICATION above, three constants resolve to ic_feature_kyb.
    FeatureType.KYB_REGISTRY, FeatureType.KYB_COMPANY_AML -> R.drawable.ic_feature_kyb
    FeatureType.KYB_DOCUMENTS -> R.drawable.ic_feature_kyb_documents
    FeatureType.KYB_KEY_PEOPLE -> R.drawable.ic_feature_kyb_key_people
    FeatureType.AML -> R.drawable.ic_feature_aml
    FeatureType.IP_ANALYSIS -> R.drawable.ic_feature_ip
    FeatureType.DATABASE_VALIDATION -> R.drawable.ic_feature_data
}

@Composable
fun FeatureType.localizedLabel(): String = when (this) {
    FeatureType.ID_VERIFICATION -> stringResource(R.string.feature_id_verification)
    FeatureType.NFC -> stringResource(R.string.feature_nfc)
    FeatureType.FACE, FeatureType.LIVENESS -> stringResource(R.string.feature_face_verification)
    FeatureType.FACE_MATCH -> stringResource(R.string.feature_face_match)
    FeatureType.AGE_ESTIMATION -> stringResource(R.string.feature_age_estimation)
    FeatureType.PHONE, FeatureType.PHONE_VERIFICATION -> stringResource(R.string.feature_phone_verification)
    FeatureType.EMAIL, FeatureType.EMAIL_VERIFICATION -> stringResource(R.string.feature_email_verification)
    FeatureType.PROOF_OF_ADDRESS -> stringResource(R.string.feature_proof_of_address)
    FeatureType.DOCUMENT_AI -> stringResource(R.string.feature_documents)
    FeatureType.QUESTIONNAIRE -> stringResource(R.string.feature_questionnaire)
    FeatureType.BUSINESS_VERIFICATION -> stringResource(R.string.kyb_feature_label)
    FeatureType.KYB_REGISTRY, FeatureType.KYB_COMPANY_AML -> stringResource(R.string.kyb_feature_company_data)
    FeatureType.KYB_DOCUMENTS -> stringResource(R.string.kyb_feature_company_documents)
    FeatureType.KYB_KEY_PEOPLE -> stringResource(R.string.kyb_feature_associated_parties)
    // These three constants return FeatureType's own value property instead of a string resource,
    // so their label does not go through stringResource.
    FeatureType.AML -> value
    FeatureType.IP_ANALYSIS -> value
    FeatureType.DATABASE_VALIDATION -> value
}
