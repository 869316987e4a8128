/*
 * Builds a fixed set of text styles from a size scale, line-height multipliers and letter-spacing
 * values, all sharing one font family. Each style comes from buildStyle, which derives its line
 * height from its font size. The styles are built once, with the default font, when the object
 * initializes, and only this object can replace them. Calling setFontFamily or resetFont swaps the
 * shared family, then rebuildStyles reassigns every style so that each one picks up the new
 * family.
 */
package me.didit.sdk.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * Typography scale used by the SDK's text styles.
 */
object DiditTypography {
    // Font size scale
    val fontXS: TextUnit = 13.sp
    val fontSM: TextUnit = 15.sp
    val fontBase: TextUnit = 17.sp
    val fontMD: TextUnit = 19.sp
    val fontLG: TextUnit = 21.sp
    val fontXL: TextUnit = 23.sp
    val fontXXL: TextUnit = 27.sp
    val fontXXXL: TextUnit = 34.sp

    /** Line Height */
    private const val lineHeightTight: Float = 1.1f
    private const val lineHeightNormal: Float = 1.22f

    private const val lineHeightRelaxed: Float = 1.4f
    private const val lineHeightLoose: Float = 1.5f

    /** Letter Spacing (Tracking) */
    private val letterSpacingTight: TextUnit = (-0.84).sp
    /**
     * Letter spacing is given in sp, so it is an absolute amount and does not scale with font
     * size; the tight value is used only by largeTitle.
     */
    private val letterSpacingNormal: TextUnit = (-0.78).sp

    /**
     * This is the only positive spacing, and only stepLabel uses it, to spread its 13sp text.
     */
    private val letterSpacingWide: TextUnit = 0.18.sp

    // Font family used when building the styles below
    private var currentFontFamily: FontFamily = FontFamily.Default

    /**
     * Reads currentFontFamily when called. The style properties below call this during object
     * initialization, which runs in declaration order, so currentFontFamily must stay declared
     * above them or it would still be unset at that point.
     */
    private fun buildStyle(
        weight: FontWeight,
        fontSize: TextUnit,
        lineHeightMultiplier: Float,
        letterSpacing: TextUnit,
    ): TextStyle {
        // Line height is the product of the size value and the multiplier, turned back into sp:
        // body gives 17 × 1.4 = 23.8sp, and largeTitle gives 34 × 1.1 = 37.4sp.
        val lh: TextUnit = (fontSize.value * lineHeightMultiplier).sp
        return TextStyle(
            fontSize = fontSize,
            fontWeight = weight,
            fontFamily = currentFontFamily,
            letterSpacing = letterSpacing,
            lineHeight = lh,
        )
    }

    /**
     * The arguments of each style here must match those in rebuildStyles, or the style will change
     * the first time the font is swapped.
     */
    var largeTitle: TextStyle = buildStyle(
        FontWeight.SemiBold, fontXXXL,
        lineHeightTight,
        letterSpacingTight,
    )
        private set

    var title: TextStyle = buildStyle(
        FontWeight.SemiBold, fontXXL,
        lineHeightNormal,
        letterSpacingNormal,
    )
        private set

    var headline: TextStyle = buildStyle(
        FontWeight.SemiBold, fontLG,
        lineHeightNormal,
        letterSpacingNormal,
    )
        private set

    var body: TextStyle = buildStyle(
        FontWeight.Normal, fontBase,
        lineHeightRelaxed,
        letterSpacingNormal,
    )
        private set

    var bodyMedium: TextStyle = buildStyle(
        FontWeight.Medium, fontBase,
        lineHeightRelaxed,
        letterSpacingNormal,
    )
        private set

    var caption: TextStyle = buildStyle(
        FontWeight.Medium, fontSM,
        lineHeightRelaxed,
        letterSpacingNormal,
    )
        private set

    var smallCaption: TextStyle = buildStyle(
        FontWeight.Medium, fontXS,
        lineHeightRelaxed,
        letterSpacingNormal,
    )
        private set

    var button: TextStyle = buildStyle(
        FontWeight.Medium, fontSM,
        lineHeightNormal,
        letterSpacingNormal,
    )
        private set

    var stepLabel: TextStyle = buildStyle(
        FontWeight.Medium, fontXS,
        lineHeightNormal,
        letterSpacingWide,
    )
        private set

    var stepTitle: TextStyle = buildStyle(
        FontWeight.SemiBold, fontBase,
        lineHeightNormal,
        letterSpacingNormal,
    )
        private set

    var link: TextStyle = buildStyle(
        FontWeight.Medium, fontSM,
        lineHeightRelaxed,
        letterSpacingNormal,
    )
        private set

    /**
     * Reassigns all eleven styles using the current font family. A caller that kept a reference to
     * an earlier style still holds the old font, because only the properties are replaced.
     */
    private fun rebuildStyles() {
        largeTitle = buildStyle(
            FontWeight.SemiBold, fontXXXL,
            lineHeightTight,
            letterSpacingTight,
        )
        title = buildStyle(
            FontWeight.SemiBold, fontXXL,
            lineHeightNormal,
            letterSpacingNormal,
        )
        headline = buildStyle(
            FontWeight.SemiBold, fontLG,
            lineHeightNormal,
            letterSpacingNormal,
        )
        body = buildStyle(
            FontWeight.Normal, fontBase,
            lineHeightRelaxed,
            letterSpacingNormal,
        )
        bodyMedium = buildStyle(
            FontWeight.Medium, fontBase,
            lineHeightRelaxed,
            letterSpacingNormal,
        )
        caption = buildStyle(
            FontWeight.Medium, fontSM,
            lineHeightRelaxed,
            letterSpacingNormal,
        )
        smallCaption = buildStyle(
            FontWeight.Medium, fontXS,
            lineHeightRelaxed,
            letterSpacingNormal,
        )
        button = buildStyle(
            FontWeight.Medium, fontSM,
            lineHeightNormal,
            letterSpacingNormal,
        )
        stepLabel = buildStyle(
            FontWeight.Medium, fontXS,
            lineHeightNormal,
            letterSpacingWide,
        )
        stepTitle = buildStyle(
            FontWeight.SemiBold, fontBase,
            lineHeightNormal,
            letterSpacingNormal,
        )
        link = buildStyle(
            FontWeight.Medium, fontSM,
            lineHeightRelaxed,
            letterSpacingNormal,
        )
    }

    /** Resets the typography to the system default font. */
    fun resetFont() {
        currentFontFamily = FontFamily.Default
        rebuildStyles()
    }

    /** Updates the font family; `null` falls back to the default font. */
    fun setFontFamily(fontFamily: FontFamily?) {
        // Passing null has the same effect as resetFont.
        currentFontFamily = fontFamily ?: FontFamily.Default
        rebuildStyles()
    }
}
