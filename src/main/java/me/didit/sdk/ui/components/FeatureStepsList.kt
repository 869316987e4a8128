package me.didit.sdk.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import me.didit.sdk.ui.flow.FeatureType
import me.didit.sdk.ui.theme.DiditDimensions

/**
 * The session's features as a list of rows beside a vertical progress bar. Rows up to
 * [currentFeatureIndex] (0-based) are drawn active, and the bar is filled down to that row.
 */
@Composable
fun FeatureStepsList(
    features: List<FeatureType>,
    currentFeatureIndex: Int,
    modifier: Modifier = Modifier,
) {
    if (features.isEmpty()) return
    val progress = (currentFeatureIndex + 1).toFloat() / features.size

    // The row takes the height of the feature column; the bar fills that height.
    Row(
        modifier = modifier
            .height(IntrinsicSize.Min)
            .padding(horizontal = DiditDimensions.spacingLG),
        horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingLG),
    ) {
        // fillMaxHeight comes first and fixes the height, so the bar's own height is only its
        // intrinsic size, and 0 lets the feature column decide the row height.
        VerticalProgressBar(
            progress = progress,
            modifier = Modifier.fillMaxHeight(),
            height = 0.dp,
        )
        Column(verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingLG)) {
            features.forEachIndexed { index, feature ->
                FeatureStepRow(
                    feature = feature,
                    isActive = index <= currentFeatureIndex,
                    isBig = true,
                )
            }
        }
    }
}
