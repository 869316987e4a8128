/*
 * Holds one composable lambda that draws a 14 dp close icon tinted with the theme's secondary
 * color and labelled "Dismiss" for accessibility services.
 */
package me.didit.sdk.features.questionnaire.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Shared dismiss icon used by the questionnaire view.
 */
internal object ComposableSingletons {
    /**
     * As a property of an object, this lambda is created once, on first access, and the same
     * instance is shared by every caller.
     */
    val `lambda-1`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Dismiss",
            modifier = Modifier.size(14.dp),
            tint = ThemeManager.secondary
        )
    }
}
