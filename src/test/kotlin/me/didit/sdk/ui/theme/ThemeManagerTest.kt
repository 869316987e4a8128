/*
 * Checks that ThemeManager takes colors, button radius and app name from a white-label config,
 * keeps the built-in default for each value that is missing or does not parse, and goes back to
 * all defaults when the config is cleared.
 */
package me.didit.sdk.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import me.didit.sdk.models.session.WhiteLabelConfig
import me.didit.sdk.models.session.WhiteLabelCustomizationRaw
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThemeManagerTest {
    @Test
    fun appliesTheWhiteLabelAndFallsBackPerColor() {
        // The three-digit "#0F0" must come out as opaque full green, while "not-a-color" and the
        // unset secondary color both fall back to DiditColors.
        val raw = WhiteLabelCustomizationRaw(colorButton1 = "#0F0", colorPrimary = "not-a-color",
            colorBackground = "80000000", borderRadiusButtons = 4.0, appName = "Acme")
        ThemeManager.applyWhiteLabel(WhiteLabelConfig.from(raw))
        // ThemeManager is one object shared by the whole process, so the finally block resets it
        // even when an assertion fails.
        try {
            assertEquals(Color(0xFF00FF00), ThemeManager.button1)
            assertEquals(DiditColors.primary, ThemeManager.primary)
            assertEquals(DiditColors.secondary, ThemeManager.secondary)
            // A translucent page background is blended over white.
            assertEquals(1f, ThemeManager.background.alpha)
            assertEquals(4.dp, ThemeManager.radiusButton)
            assertEquals(DiditDimensions.radiusPanel, ThemeManager.radiusPanel)
            assertEquals("Acme", ThemeManager.appName)
        } finally {
            ThemeManager.applyWhiteLabel(null)
        }
        // After applyWhiteLabel(null), button1 must be the default again.
        assertEquals(DiditColors.button1, ThemeManager.button1)
    }
}
