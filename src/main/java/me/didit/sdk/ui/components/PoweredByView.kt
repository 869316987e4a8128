/*
 * Draws the "Powered by" attribution line. The caption text comes from a string resource, its
 * colour from ThemeManager.secondary and its style from DiditTypography.caption. The caption and
 * the logo are laid out as a single centred group.
 */
package me.didit.sdk.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import me.didit.sdk.R as AppResources
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * "Powered by" caption followed by the small logo, centred in a full-width row.
 */
@Composable
fun PoweredByView(modifier: Modifier = Modifier) {
    // spacedBy with CenterHorizontally puts a spacingSM gap between caption and logo and centres
    // the pair together instead of pushing them to the row's edges; the caller's modifier comes
    // before fillMaxWidth and the padding in the chain.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = DiditDimensions.spacingSM),
        horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Read through stringResource, so the caption follows the app's current locale.
        Text(
            text = stringResource(AppResources.string.common_powered_by),
            color = ThemeManager.secondary,
            style = DiditTypography.caption,
        )
        AppLogoSmall()
    }
}
