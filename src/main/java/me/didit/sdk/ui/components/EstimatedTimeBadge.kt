/*
 * Shows a pill-shaped badge with the estimated number of minutes needed to complete a list of
 * verification features. Each feature is looked up in a table of seconds, with a fallback for
 * features not listed, and the results are summed and converted to whole minutes. An empty list
 * renders nothing.
 */
package me.didit.sdk.ui.components

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import me.didit.sdk.R
import me.didit.sdk.ui.flow.FeatureType
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Fallback used for any FeatureType that has no entry in STEP_SECONDS.
 */
private const val DEFAULT_STEP_SECONDS = 30

/**
 * Estimated seconds per feature, summed by EstimatedTimeBadge.
 */
private val STEP_SECONDS: Map<FeatureType, Int> = mapOf(
    FeatureType.ID_VERIFICATION to 20,
    FeatureType.NFC to 15,
    FeatureType.LIVENESS to 8,
    FeatureType.FACE to 8,
    FeatureType.FACE_MATCH to 5,
    FeatureType.AGE_ESTIMATION to 8,
    FeatureType.PROOF_OF_ADDRESS to 15,
    FeatureType.EMAIL to 20,
    FeatureType.EMAIL_VERIFICATION to 20,
    FeatureType.PHONE to 25,
    FeatureType.PHONE_VERIFICATION to 25,
    FeatureType.QUESTIONNAIRE to 40,
    // KYB / AML
    FeatureType.AML to 2,
    FeatureType.KYB_REGISTRY to 60,
    FeatureType.KYB_COMPANY_AML to 2,
    FeatureType.KYB_DOCUMENTS to 60,
    FeatureType.KYB_KEY_PEOPLE to 45,
)

@Composable
public fun EstimatedTimeBadge(
    features: List<FeatureType>,
    modifier: Modifier = Modifier,
) {
    // Emits no UI at all, so the caller's modifier is not applied either.
    if (features.isEmpty()) return
    // Duplicates in the list are counted once for each occurrence.
    val totalSeconds = features.sumOf { STEP_SECONDS[it] ?: DEFAULT_STEP_SECONDS }
    // Rounded to whole minutes, never less than one.
    val minutes = max(1, (totalSeconds / 60.0).roundToInt())
    val borderColor = ThemeManager.secondary.copy(alpha = 0.15f)
    Row(
        modifier = modifier
            .border(1.dp, borderColor, CircleShape)
            .padding(horizontal = 10.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is decorative (null contentDescription); the text carries the meaning for
        // accessibility.
        Icon(
            painter = painterResource(
                R.drawable.ic_estimated_time,
            ),
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = ThemeManager.secondary,
        )
        // The minute count is passed as the format argument of the string resource.
        Text(
            text = stringResource(R.string.start_estimated_time, minutes),
            color = ThemeManager.secondary,
            style = DiditTypography.smallCaption,
        )
    }
}
