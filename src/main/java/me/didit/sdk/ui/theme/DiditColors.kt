package me.didit.sdk.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Default color palette for the SDK's user interface.
 *
 * Colors are defined as Compose [Color] instances for use in Material3 theming.
 *
 * @see DiditTheme Theme that uses these colors
 */
internal object DiditColors {
    /** Default background color (#FEFEFE). */
    val background = Color(0xFFFEFEFE)

    /** Default content color on the background (#191919). */
    val onBackground = Color(0xFF191919)

    /** Primary text color (#1A1A1A). */
    val primary = Color(0xFF1A1A1A)

    /** Secondary text color (#9DA1A1). */
    val secondary = Color(0xFF9DA1A1)

    /** Primary button background color (#2667FF). */
    val button1 = Color(0xFF2667FF)

    /** Secondary button color (#F8F8F8). */
    val button2 = Color(0xFFF8F8F8)

    /**
     * Text color for primary buttons (#FFFFFF).
     *
     * Text/content color used on [button1] background in primary buttons.
     */
    val buttonText1 = Color(0xFFFFFFFF)

    /**
     * Text color for secondary buttons (#1A1A1A, same as [primary]).
     *
     * Text/content color used on [button2] background in secondary buttons.
     */
    val buttonText2 = Color(0xFF1A1A1A)

    /** Panel background color (#2667FF). */
    val panel = Color(0xFF2667FF)

    /** Dark panel background (#191919). */
    val panel10 = Color(0xFF191919)

    /** Icon/text color on panels (#6E6E73). */
    val onPanel1 = Color(0xFF6E6E73)

    /** Secondary color used on panels (#F8F8F8). */
    val onPanel2 = Color(0xFFF8F8F8)

    /** Text color for pill/badge labels (#111827). */
    val pillText = Color(0xFF111827)

    // ── Numeric palette ──────────────────────────────────────────────────

    /** Light neutral (#E5E7EB). */
    val gray200 = Color(0xFFE5E7EB)

    /** Medium-light neutral (#9CA3AF). */
    val gray400 = Color(0xFF9CA3AF)

    /** Muted neutral (#6B7280). */
    val gray500 = Color(0xFF6B7280)

    // ── Semantic colors (status indicators) ──────────────────────────────

    /** Success / positive (green #41D97F). */
    val success = Color(0xFF41D97F)

    /** Error / destructive (red #FF4141). */
    val error = Color(0xFFFF4141)

    /** Warning / attention (orange #FF7426). */
    val warning = Color(0xFFFF7426)
}
