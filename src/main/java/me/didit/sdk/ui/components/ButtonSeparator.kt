package me.didit.sdk.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.ThemeManager

@Composable
fun ButtonSeparator(parentHorizontalPadding: Dp = DiditDimensions.spacingLG) {
    // Overhang per side in whole pixels. The default assumes the parent pads with spacingLG.
    val overflowPx = with(LocalDensity.current) { parentHorizontalPadding.roundToPx() }
    Box(
        modifier = Modifier
            // Stretch the line across the parent's horizontal padding on both sides.
            .layout { measurable, constraints ->
                val wider = constraints.copy(
                    maxWidth = constraints.maxWidth + overflowPx * 2,
                )
                // fillMaxWidth comes after this step, so it fills the widened maxWidth. For
                // example, 300px plus 2×32px gives 364px.
                val placeable = measurable.measure(wider)
                layout(placeable.width, placeable.height) {
                    // The reported width exceeds the constraints, so it is centred, spreading the line evenly over both paddings.
                    placeable.place(0, 0)
                }
            }
            .fillMaxWidth()
            .height(1.dp)
            .background(ThemeManager.secondary.copy(alpha = 0.2f)),
    )
}
