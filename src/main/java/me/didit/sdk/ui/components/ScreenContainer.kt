package me.didit.sdk.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import me.didit.sdk.features.sandbox.ui.SandboxBanner
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Full-screen host for every SDK screen: paints the themed background
 * behind the safe-draw area, places the sandbox banner on top, and stacks
 * the supplied content under it.
 */
@Composable
fun ScreenContainer(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // Background comes before the insets padding, so it fills behind system bars while children
    // stay in the safe area.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(ThemeManager.background)
            .windowInsetsPadding(WindowInsets.safeDrawing),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Placed first so the banner sits above the content, inside the safe area.
        SandboxBanner()
        content()
    }
}
