package me.didit.sdk.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.Dp
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.ThemeManager

/** Step progress as a bar across the available width: [current] of [total] steps filled. */
@Composable
fun HorizontalProgressBar(
    current: Int,
    total: Int,
    modifier: Modifier = Modifier,
    height: Dp = DiditDimensions.horizontalProgressBarHeight,
) {
    val trackColor = ThemeManager.surface2.copy(alpha = 0.3f)
    val progressColor = ThemeManager.button1
    // A total of 0 or less shows an empty track; current is clamped, so 3 of 2 fills the bar.
    val fraction = if (total > 0) (current.toFloat() / total).coerceIn(0f, 1f) else 0f

    Canvas(
        modifier = modifier
            .fillMaxWidth()
            .height(height)
    ) {
        val cornerRadius = CornerRadius(size.height / 2, size.height / 2)
        drawRoundRect(color = trackColor, size = size, cornerRadius = cornerRadius)
        if (fraction > 0f) {
            drawRoundRect(
                color = progressColor,
                size = Size(size.width * fraction, size.height),
                cornerRadius = cornerRadius
            )
        }
    }
}
