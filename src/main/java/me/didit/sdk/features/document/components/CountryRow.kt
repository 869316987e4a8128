/*
 * Renders one selectable country line in a list: a flag, the country name and a radio indicator,
 * all in a rounded row that reports taps through onClick and shades itself lightly when isSelected
 * is true.
 */
package me.didit.sdk.features.document.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import me.didit.sdk.models.Country
import me.didit.sdk.ui.components.RemoteFlagView
import me.didit.sdk.ui.components.ThemedRadioIndicator
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

@Composable
internal fun CountryRow(
    country: Country,
    isSelected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // The same 8 dp shape feeds both clip and background, so the tap ripple and the selection tint
    // share the rounded corners.
    val shape = RoundedCornerShape(8.dp)

    // Clickable comes before padding, so the whole padded area accepts taps, not only the content.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(if (isSelected) Color.Black.copy(alpha = 0.03f) else Color.Transparent, shape)
            .clickable(onClick = onClick)
            .padding(
                horizontal = DiditDimensions.spacingMD,
                vertical = DiditDimensions.spacingSM
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        RemoteFlagView(
            countryCode = country.code,
            size = 32.dp
        )

        Spacer(Modifier.width(DiditDimensions.spacingMD))

        // Weight 1 lets the name take all width left after the flag and indicator, which pushes
        // the indicator to the end edge.
        Text(
            text = country.name,
            style = DiditTypography.body,
            color = ThemeManager.secondary,
            modifier = Modifier.weight(1f)
        )

        ThemedRadioIndicator(isSelected = isSelected)
    }
}
