package me.didit.sdk.features.document.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import me.didit.sdk.R
import me.didit.sdk.ui.theme.ThemeManager

// Icon of the remove pill shown over an uploaded image
internal val removePillIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = stringResource(R.string.common_remove),
        tint = ThemeManager.pillText
    )
}

// Same remove icon, used at a second place of the card
internal val removeActionIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = stringResource(R.string.common_remove),
        tint = ThemeManager.pillText
    )
}
