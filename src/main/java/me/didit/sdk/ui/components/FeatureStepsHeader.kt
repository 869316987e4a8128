package me.didit.sdk.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Top bar of a feature step: back button, step progress bar and close button.
 *
 * @param currentStep 1-based index of the current feature.
 * @param totalSteps Number of features in the session.
 * @param onBack Back action; no back button without it.
 * @param onClose Close action; no close button without it.
 * @param progressText Optional caption shown under the bar.
 */
@Composable
fun FeatureStepsHeader(
    currentStep: Int,
    totalSteps: Int,
    onBack: (() -> Unit)? = null,
    onClose: (() -> Unit)? = null,
    progressText: String? = null,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                start = DiditDimensions.spacingLG,
                top = DiditDimensions.spacingMD,
                end = DiditDimensions.spacingLG,
            ),
        verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingXS),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(36.dp),
            horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingLG),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Both icon slots are always laid out, so the bar keeps the same place on every screen.
            HeaderIconSlot(onBack, Icons.AutoMirrored.Filled.ArrowBack, Alignment.CenterStart)
            Box(modifier = Modifier.weight(1f)) {
                // A white-label setting can hide the bar; the buttons stay.
                if (!ThemeManager.hideProgressBar && totalSteps > 0) {
                    HorizontalProgressBar(current = currentStep, total = totalSteps)
                }
            }
            HeaderIconSlot(onClose, Icons.Default.Close, Alignment.CenterEnd)
        }
        if (progressText != null) {
            Text(
                text = progressText,
                color = ThemeManager.secondary,
                style = DiditTypography.caption,
            )
        }
    }
}

/** A 24 dp slot holding a clickable icon when [onClick] is set, else empty. */
@Composable
private fun HeaderIconSlot(onClick: (() -> Unit)?, icon: ImageVector, alignment: Alignment) {
    Box(modifier = Modifier.size(24.dp), contentAlignment = alignment) {
        if (onClick != null) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                tint = ThemeManager.primary,
                modifier = Modifier
                    .size(DiditDimensions.iconMedium)
                    .clickable(onClick = onClick),
            )
        }
    }
}
