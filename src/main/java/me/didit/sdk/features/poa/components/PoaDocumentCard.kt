/*
 * Draws one selectable row for a proof-of-address document type, showing the type's icon, its
 * localized name and a round selection marker at the far end. The parent owns the selection: it
 * passes isSelected in and gets taps back through onClick, so the row keeps no state of its own.
 * The private PoaRadioIndicator draws only the marker from the same flag, and colors and spacing
 * come from ThemeManager and DiditDimensions.
 */
package me.didit.sdk.features.poa.components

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

import me.didit.sdk.models.session.POADocumentType
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Taps call onClick but do not change isSelected; the parent must recompose with a new value for
 * the marker to update.
 */
@Composable
fun PoaDocumentCard(
    documentType: POADocumentType,
    isSelected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(ThemeManager.radiusButton)
    // Order matters in this chain. clip comes before clickable so the touch ripple stays inside
    // the rounded shape, and padding comes after clickable so the padded area is part of the tap
    // target.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(ThemeManager.surface2, shape)
            .clickable(onClick = onClick)
            .padding(horizontal = DiditDimensions.spacingLG, vertical = DiditDimensions.spacingMD),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The content description is null because the text beside the icon already names the type.
        Icon(
            painter = painterResource(documentType.iconResId),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = ThemeManager.pillText,
        )
        Spacer(Modifier.width(DiditDimensions.spacingMD))
        // weight(1f) lets the label take all the width left over, which pushes the marker to the
        // end of the row. A long name shrinks the label and leaves the marker in place.
        Text(
            text = stringResource(documentType.displayNameResId),
            style = DiditTypography.body,
            color = ThemeManager.pillText,
            modifier = Modifier.weight(1f),
        )
        PoaRadioIndicator(isSelected = isSelected)
    }
}

@Composable
private fun PoaRadioIndicator(
    isSelected: Boolean,
    modifier: Modifier = Modifier,
) {
    // Draws a 22dp ring with a 2dp stroke. The ring uses the panel color at full strength when
    // selected and at 0.4 alpha when not, so an unselected row still shows an empty circle.
    Box(
        contentAlignment = Alignment.Center,
        modifier = modifier
            .size(22.dp)
            .border(
                width = 2.dp,
                color = if (isSelected) ThemeManager.panel
                else ThemeManager.panel.copy(alpha = 0.4f),
                shape = CircleShape,
            ),
    ) {
        // The 12dp dot sits centered inside the ring. The ring leaves 22 − 2×2 = 18dp of inner
        // space, so there is a 3dp gap on each side between the dot and the stroke.
        if (isSelected) {
            Box(
                modifier = Modifier
                    .size(12.dp)
                    .background(ThemeManager.panel, CircleShape),
            )
        }
    }
}
