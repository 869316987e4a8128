/*
 * Renders a labeled country picker field: a section label sits above a rounded, themed row that
 * shows the given country's flag and name, or a localized prompt when no country is given. Tapping
 * the row calls onClick only while the dropdown arrow is shown. With showDropdownIndicator set to
 * false, the same view becomes a read-only display of the current country, with no arrow and no
 * click handling.
 */
package me.didit.sdk.features.document.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import me.didit.sdk.R
import me.didit.sdk.models.Country
import me.didit.sdk.ui.components.RemoteFlagView
import me.didit.sdk.ui.components.SectionLabel
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

@Composable
fun SelectedCountryView(
    country: Country?,
    showDropdownIndicator: Boolean = true,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // The same shape is used for both the clip and the background, so the click ripple stays
    // inside the rounded corners instead of spilling into a square.
    val shape = RoundedCornerShape(ThemeManager.radiusButton)
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM)
    ) {
        SectionLabel(stringResource(R.string.document_country_label))

        // The row is only clickable while the dropdown indicator is shown
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxWidth()
                .clip(shape)
                .background(ThemeManager.surface2, shape)
                .clickable(enabled = showDropdownIndicator, onClick = onClick)
                .padding(horizontal = DiditDimensions.spacingMD, vertical = DiditDimensions.spacingSM)
        ) {
            // A null country means nothing has been picked yet. In that case the row drops the
            // flag and shows the prompt string in the same style, so the field keeps its height
            // and look in both states.
            if (country != null) {
                // Flag
                RemoteFlagView(
                    countryCode = country.code,
                    size = 24.dp
                )

                // This gap separates the 24dp flag from the name. It is only added when a flag is
                // drawn, so the prompt text starts flush with the padding.
                Spacer(Modifier.width(DiditDimensions.spacingMD))

                // Country name
                Text(
                    text = country.name,
                    style = DiditTypography.body,
                    color = ThemeManager.pillText,
                    modifier = Modifier.weight(1f)
                )
            } else {
                // The prompt takes weight 1f just as the country name does, so in both branches
                // the text fills the free width and pushes the arrow to the row's end.
                Text(
                    text = stringResource(R.string.document_select_country),
                    style = DiditTypography.body,
                    color = ThemeManager.pillText,
                    modifier = Modifier.weight(1f)
                )
            }

            // Dropdown indicator
            if (showDropdownIndicator) {
                // The arrow is drawn only when the row is clickable, so its presence always
                // matches whether a tap does anything.
                Icon(
                    imageVector = Icons.Default.ArrowDropDown,
                    contentDescription = "Select country",
                    modifier = Modifier.size(24.dp),
                    tint = ThemeManager.surface1
                )
            }
        }
    }
}
