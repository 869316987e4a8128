package me.didit.sdk.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.unit.dp
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Themed ring-style radio indicator drawn in the theme's `panel` colour.
 *
 *   - ring: panel colour (40% alpha when unselected), 2 dp stroke
 *   - inner dot: full panel colour, shown only when selected
 */
@Composable
fun ThemedRadioIndicator(
    isSelected: Boolean,
    modifier: Modifier = Modifier,
) {
    // Colours are read directly from `ThemeManager` on each composition.
    val panelColor = ThemeManager.panel
    // The unselected ring keeps the panel hue at 40% alpha, so both states follow the theme.
    val ringColor = if (isSelected) {
        panelColor
    } else {
        panelColor.copy(alpha = 0.4f)
    }

    // Outer box draws the ring as a circular border; the inner dot is a
    // nested filled circle centred inside the `size(22.dp)` container.
    androidx.compose.foundation.layout.Box(
        modifier = modifier
            .size(22.dp)
            .border(width = 2.dp, color = ringColor, shape = CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        if (isSelected) {
            // The 11 dp dot leaves 5.5 dp per side in the 22 dp box. Less the 2 dp ring, that is a
            // 3.5 dp gap.
            androidx.compose.foundation.layout.Box(
                modifier = Modifier
                    .size(11.dp)
                    .background(color = ThemeManager.panel, shape = CircleShape),
            )
        }
    }
}
