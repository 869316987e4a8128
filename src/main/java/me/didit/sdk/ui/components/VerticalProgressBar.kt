/*
 * Draws a vertical progress bar on a Canvas. It paints a translucent rounded track over the full
 * size, then a gradient fill anchored at the top whose height follows the clamped progress
 * fraction.
 */
package me.didit.sdk.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.Dp
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.ThemeManager

@Composable
fun VerticalProgressBar(
    progress: Float,
    modifier: Modifier = Modifier,
    height: Dp = DiditDimensions.progressBarHeight,
    width: Dp = DiditDimensions.progressBarWidth
) {
    // The track is surface2 at 30% alpha, so it stays faint behind the fill.
    val trackColor = ThemeManager.surface2.copy(alpha = 0.3f)
    val progressColor = ThemeManager.button1
    val progressColorEnd = ThemeManager.button1.copy(alpha = 0.8f)

    Canvas(
        modifier = modifier
            .width(width)
            .height(height)
    ) {
        // A radius of half the width rounds both ends fully, giving the track and the fill a pill
        // shape.
        val cornerRadius = CornerRadius(size.width / 2, size.width / 2)

        // Track
        drawRoundRect(
            color = trackColor,
            size = size,
            cornerRadius = cornerRadius
        )

        // Progress fill
        if (progress > 0f) {
            // Progress of zero or less is skipped entirely, and values above 1 are clamped. For
            // example, a height of 100 px with progress 0.25 gives a 25 px fill starting at the
            // top.
            val fillHeight = size.height * progress.coerceIn(0f, 1f)
            // The gradient spans only the filled part, so it runs from full button1 at the top to
            // 80% alpha at the fill's lower edge, whatever the fill length.
            drawRoundRect(
                brush = Brush.verticalGradient(
                    colors = listOf(progressColor, progressColorEnd),
                    startY = 0f,
                    endY = fillHeight
                ),
                topLeft = Offset.Zero,
                size = Size(size.width, fillHeight),
                cornerRadius = cornerRadius
            )
        }
    }
}
