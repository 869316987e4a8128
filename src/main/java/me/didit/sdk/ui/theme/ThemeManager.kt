/*
 * Holds the SDK's current theme as Compose snapshot state, so any composable that reads a value
 * recomposes when that value changes. applyWhiteLabel maps a WhiteLabelConfig field by field onto
 * that state, and a null config goes to reset, which restores the DiditColors and DiditDimensions
 * defaults and clears the metadata. Every setter is private, so these two methods are the only
 * writers. Derived values such as placeholder and the surface colors are computed on each read
 * rather than stored.
 */
package me.didit.sdk.ui.theme

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import me.didit.sdk.models.session.WhiteLabelConfig

/**
 *  Manages the dynamic theme state of the Didit UI.
 *
 *  When an [WhiteLabelConfig] is provided, all theme values are mapped to the
 *  snapshot-observable fields below, and Compose recomposition is triggered
 *  automatically.
 *
 *  When no white-label is present, all values fall back to [DiditColors] /
 *  [DiditDimensions] defaults.
 */
object ThemeManager {

    // Colors

    var background: Color by mutableStateOf(DiditColors.background)
        private set

    var onBackground: Color by mutableStateOf(DiditColors.onBackground)
        private set

    var primary: Color by mutableStateOf(DiditColors.primary)
        private set

    var secondary: Color by mutableStateOf(DiditColors.secondary)
        private set

    var button1: Color by mutableStateOf(DiditColors.button1)
        private set

    var button2: Color by mutableStateOf(DiditColors.button2)
        private set

    var buttonText1: Color by mutableStateOf(DiditColors.buttonText1)
        private set

    var buttonText2: Color by mutableStateOf(DiditColors.buttonText2)
        private set

    var panel: Color by mutableStateOf(DiditColors.panel)
        private set

    var panel10: Color by mutableStateOf(DiditColors.panel10)
        private set

    var onPanel1: Color by mutableStateOf(DiditColors.onPanel1)
        private set

    var onPanel2: Color by mutableStateOf(DiditColors.onPanel2)
        private set

    var pillText: Color by mutableStateOf(DiditColors.pillText)
        private set

    /**
     * Computed on every read, so it follows pillText after either applyWhiteLabel or reset without
     * needing its own state.
     */
    val placeholder: Color get() = pillText.copy(alpha = 0.5f)

    // Surface colors alias the on-panel colors
    val surface1: Color get() = onPanel1
    val surface2: Color get() = onPanel2

    // Dimensions

    var radiusButton: Dp by mutableStateOf(DiditDimensions.radiusButton)
        private set

    var radiusPanel: Dp by mutableStateOf(DiditDimensions.radiusPanel)
        private set

    // Metadata

    var appName: String? by mutableStateOf<String?>(null)
        private set

    var logoUrl: String? by mutableStateOf<String?>(null)
        private set

    var privacyPolicyUrl: String? by mutableStateOf<String?>(null)
        private set

    var skipWelcomeScreen: Boolean by mutableStateOf(false)
        private set

    var hideProgressBar: Boolean by mutableStateOf(false)
        private set

    /**
     * Starts as "Inter", matching what reset assigns, so the initial state and the reset state
     * stay the same.
     */
    var fontFamily: String? by mutableStateOf<String?>("Inter")
        private set

    // White-label

    fun applyWhiteLabel(config: WhiteLabelConfig?) {
        // A missing config means no white-label, so all values go back to defaults instead of
        // keeping a previous config's branding.
        if (config == null) {
            reset()
            return
        }
        // Each color is converted with toColor and given its DiditColors default. Only the
        // background is then forced opaque, after that fallback, so a translucent default would be
        // flattened too.
        background = config.colorBackground.toColor(DiditColors.background).opaquePageBackground()
        onBackground = config.colorOnBackground.toColor(DiditColors.onBackground)
        primary = config.colorPrimary.toColor(DiditColors.primary)
        secondary = config.colorSecondary.toColor(DiditColors.secondary)
        button1 = config.colorButton1.toColor(DiditColors.button1)
        button2 = config.colorButton2.toColor(DiditColors.button2)
        buttonText1 = config.colorButtonText1.toColor(DiditColors.buttonText1)
        buttonText2 = config.colorButtonText2.toColor(DiditColors.buttonText2)
        panel = config.colorPanel.toColor(DiditColors.panel)
        panel10 = config.colorPanel10.toColor(DiditColors.panel10)
        onPanel1 = config.colorOnPanel1.toColor(DiditColors.onPanel1)
        onPanel2 = config.colorOnPanel2.toColor(DiditColors.onPanel2)
        pillText = config.colorPillText.toColor(DiditColors.pillText)
        // The radii get no fallback: the config numbers become dp directly, so the DiditDimensions
        // defaults apply only through reset.
        radiusButton = config.borderRadiusButtons.dp
        radiusPanel = config.borderRadiusPanel.dp
        // Metadata is copied exactly as the config gives it, with no fallback to the values reset
        // uses, so absent fields replace any earlier ones.
        appName = config.appName
        logoUrl = config.logoUrl
        privacyPolicyUrl = config.privacyPolicyUrl
        skipWelcomeScreen = config.skipWelcomeScreen
        hideProgressBar = config.hideProgressBar
        fontFamily = config.fontFamily
    }

    fun reset() {
        background = DiditColors.background
        onBackground = DiditColors.onBackground
        primary = DiditColors.primary
        secondary = DiditColors.secondary
        button1 = DiditColors.button1
        button2 = DiditColors.button2
        buttonText1 = DiditColors.buttonText1
        buttonText2 = DiditColors.buttonText2
        panel = DiditColors.panel
        panel10 = DiditColors.panel10
        onPanel1 = DiditColors.onPanel1
        onPanel2 = DiditColors.onPanel2
        pillText = DiditColors.pillText
        radiusButton = DiditDimensions.radiusButton
        radiusPanel = DiditDimensions.radiusPanel
        appName = null
        logoUrl = null
        privacyPolicyUrl = null
        skipWelcomeScreen = false
        hideProgressBar = false
        fontFamily = "Inter"
    }
}

// Blends a translucent color over white so the page background is always fully opaque.
private fun Color.opaquePageBackground(): Color {
    // Fully opaque colors are returned unchanged, which skips the blend.
    if (alpha >= 1f) return this
    val alpha = this.alpha
    // Each channel is composited over white as c·a + (1 − a). For example, red 0.2 at alpha 0.5
    // gives 0.2·0.5 + 0.5 = 0.6, with the final alpha fixed at 1.
    return Color(
        red = red * alpha + (1f - alpha),
        green = green * alpha + (1f - alpha),
        blue = blue * alpha + (1f - alpha),
        alpha = 1f,
    )
}
