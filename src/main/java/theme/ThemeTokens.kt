package theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Light or dark. */
enum class ThemeMode { LIGHT, DARK }

/** The mode that ProvideAppKitThemeComposition picks its colours for; light unless a caller provides one. */
val LocalThemeMode = staticCompositionLocalOf { ThemeMode.LIGHT }

/** The colours of the theme. */
data class ThemeColors(
    val background: Color,
    val foreground: Color,
    val accent: Color,
)

/** The text styles of the theme. */
data class ThemeTypography(
    val title: TextStyle,
    val body: TextStyle,
)

fun quirkyColors(mode: ThemeMode): ThemeColors = when (mode) {
    ThemeMode.LIGHT -> ThemeColors(background = Color(0xFFFFFFFF), foreground = Color(0xFF141414), accent = Color(0xFF3396FF))
    ThemeMode.DARK -> ThemeColors(background = Color(0xFF141414), foreground = Color(0xFFE4E7E7), accent = Color(0xFF47A1FF))
}

/** Text in the foreground colour of [colors]. */
fun quirkyTypography(colors: ThemeColors): ThemeTypography = ThemeTypography(
    title = TextStyle(color = colors.foreground, fontSize = 20.sp, fontWeight = FontWeight.SemiBold),
    body = TextStyle(color = colors.foreground, fontSize = 16.sp),
)
