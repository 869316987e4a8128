/*
 * Draws a tappable card for one document type, showing its icon, localized label and a selection
 * circle. The Row applies clip, background, clickable and padding in that order. The private
 * RadioIndicator below draws the selected state in the theme's panel color. isSelected changes
 * only that indicator, and the card background stays surface2 either way.
 */
package me.didit.sdk.features.document.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import me.didit.sdk.models.DocumentType
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

@Composable
internal fun DocumentSelectorCard(
    documentType: DocumentType,
    isSelected: Boolean,
    countryCode: String? = null,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    val shape = RoundedCornerShape(ThemeManager.radiusButton)
    // The label comes from the enum's string resource during composition, so it uses the current
    // configuration's locale.
    val label = stringResource(documentType.stringResId)

    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(ThemeManager.surface2, shape)
            .clickable(onClick = onClick)
            .padding(
                horizontal = DiditDimensions.spacingLG,
                vertical = DiditDimensions.spacingMD
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is decorative, with a null content description, so the label text carries the
        // meaning for accessibility.
        Icon(
            painter = painterResource(documentType.getIconResId()),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = ThemeManager.pillText
        )

        Spacer(Modifier.width(DiditDimensions.spacingMD))

        // Weight 1 gives the label all free width between the icon and the indicator.
        Text(
            text = label,
            style = DiditTypography.body,
            color = ThemeManager.pillText,
            modifier = Modifier.weight(1f)
        )

        RadioIndicator(isSelected = isSelected)
    }
}

/**
 * Draws an 18 dp ring in full panel color when selected and at 40 percent alpha otherwise,
 * matching the card icon's size.
 */
@Composable
private fun RadioIndicator(
    isSelected: Boolean,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .size(18.dp)
            .border(
                width = 2.dp,
                color = if (isSelected) ThemeManager.panel else ThemeManager.panel.copy(alpha = 0.4f),
                shape = CircleShape
            ),
        contentAlignment = Alignment.Center
    ) {
        // Only the selected state adds the 10 dp filled dot. That leaves (18 - 10) / 2 = 4 dp per
        // side, of which the inward-drawn 2 dp border takes 2 dp.
        if (isSelected) {
            Box(
                modifier = Modifier
                    .size(10.dp)
                    .background(ThemeManager.panel, CircleShape)
            )
        }
    }
}
