package me.didit.sdk.features.document.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import me.didit.sdk.R
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

// Cancel icon of the country selection modal
internal val cancelIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Clear,
        contentDescription = stringResource(R.string.common_cancel),
        modifier = Modifier.size(17.dp),
        tint = ThemeManager.surface1
    )
}

// Header of the "current location" section
internal val currentLocationHeader: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = stringResource(R.string.country_current_location).uppercase(),
        modifier = Modifier.padding(bottom = 4.dp),
        color = ThemeManager.surface1,
        style = DiditTypography.smallCaption
    )
}

// Thin divider between the list sections
internal val sectionDivider: @Composable LazyItemScope.() -> Unit = {
    Spacer(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .height(1.5.dp)
            .background(ThemeManager.surface1.copy(alpha = 0.2f))
    )
}
