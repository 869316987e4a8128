/*
 * Wraps SDK screens in a Material3 theme. Its light color scheme comes mostly from ThemeManager
 * values, with error colors taken from DiditColors. Its type scale maps Material slots onto
 * DiditTypography styles. It also chooses the layout direction from the configured language,
 * falling back to the device locale, so right-to-left languages mirror the layout. Colors,
 * typography and direction are built on each call and handed down before content runs.
 */
package me.didit.sdk.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import me.didit.sdk.DiditSdk
import me.didit.sdk.core.localization.SupportedLanguage

@Composable
internal fun DiditTheme(content: @Composable () -> Unit) {
    // Roles are filled from ThemeManager so Material components pick up the SDK palette. Most
    // surface and container roles collapse to background or surface2, and tinted containers are
    // button1 or error at low alpha.
    val colorScheme = lightColorScheme(
        primary = ThemeManager.button1,
        onPrimary = ThemeManager.buttonText1,
        primaryContainer = ThemeManager.button1.copy(alpha = 0.15f),
        onPrimaryContainer = ThemeManager.button1,
        secondary = ThemeManager.button2,
        onSecondary = ThemeManager.buttonText2,
        secondaryContainer = ThemeManager.button2,
        onSecondaryContainer = ThemeManager.buttonText2,
        tertiary = ThemeManager.button1,
        onTertiary = ThemeManager.buttonText1,
        tertiaryContainer = ThemeManager.surface2,
        onTertiaryContainer = ThemeManager.onBackground,
        background = ThemeManager.background,
        onBackground = ThemeManager.onBackground,
        surface = ThemeManager.background,
        onSurface = ThemeManager.onBackground,
        surfaceVariant = ThemeManager.surface2,
        onSurfaceVariant = ThemeManager.onBackground,
        surfaceTint = ThemeManager.background,
        inverseSurface = ThemeManager.onBackground,
        inverseOnSurface = ThemeManager.background,
        surfaceBright = ThemeManager.background,
        surfaceContainerLowest = ThemeManager.background,
        surfaceContainerLow = ThemeManager.background,
        surfaceContainer = ThemeManager.background,
        surfaceContainerHigh = ThemeManager.background,
        surfaceContainerHighest = ThemeManager.surface2,
        surfaceDim = ThemeManager.surface2,
        inversePrimary = ThemeManager.buttonText1,
        error = DiditColors.error,
        onError = DiditColors.buttonText1,
        errorContainer = DiditColors.error.copy(alpha = 0.1f),
        onErrorContainer = DiditColors.error,
        outline = ThemeManager.secondary,
        outlineVariant = ThemeManager.surface2,
        scrim = ThemeManager.onBackground.copy(alpha = 0.32f),
    )

    // Several Material slots share one SDK style: title serves displayMedium, headlineLarge and
    // titleLarge, and smallCaption serves bodySmall and labelSmall.
    val typography = Typography(
        displayLarge = DiditTypography.largeTitle,
        displayMedium = DiditTypography.title,
        displaySmall = DiditTypography.headline,
        headlineLarge = DiditTypography.title,
        headlineMedium = DiditTypography.headline,
        headlineSmall = DiditTypography.bodyMedium,
        titleLarge = DiditTypography.title,
        titleMedium = DiditTypography.headline,
        titleSmall = DiditTypography.stepTitle,
        bodyLarge = DiditTypography.body,
        bodyMedium = DiditTypography.caption,
        bodySmall = DiditTypography.smallCaption,
        labelLarge = DiditTypography.button,
        labelMedium = DiditTypography.stepLabel,
        labelSmall = DiditTypography.smallCaption,
    )

    // Without an SDK configuration, the device locale decides the language and therefore the
    // direction.
    val language = DiditSdk.configuration?.languageLocale
        ?: SupportedLanguage.fromDeviceLocale()
    val layoutDirection = if (language.isRtl) LayoutDirection.Rtl else LayoutDirection.Ltr

    MaterialTheme(
        colorScheme = colorScheme,
        typography = typography,
    ) {
        // Providing the direction inside MaterialTheme makes every nested composable, content
        // included, lay out right to left when the language requires it.
        CompositionLocalProvider(LocalLayoutDirection provides layoutDirection) {
            content()
        }
    }
}
