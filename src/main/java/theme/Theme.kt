/*
 * Supplies theme colors and typography to Compose content through composition locals; reading
 * either local with no enclosing provider throws its error.
 */
package theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf

val LocalTypography = compositionLocalOf<ThemeTypography> {
    error("No typography provided")
}

val LocalColors = compositionLocalOf<ThemeColors> {
    error("No colors provided")
}

@Composable
fun ProvideAppKitThemeComposition(content: @Composable () -> Unit) {
    // LocalThemeMode must be provided above this composable.
    val mode = LocalThemeMode.current
    val colors = quirkyColors(mode)
    // Typography is built from the colors, so colors are resolved first.
    val typography = quirkyTypography(colors)

    CompositionLocalProvider(
        LocalColors provides colors,
        LocalTypography provides typography,
        content = content
    )
}
