package me.didit.sdk.ui.theme

import androidx.compose.ui.unit.dp

/**
 * Shape, corner radius, and dimension constants for the SDK UI.
 *
 * Centralizes commonly used dp values for spacing, corner radii,
 * button heights, progress bar sizes, and component dimensions.
 */
internal object DiditDimensions {
    // ── Spacing Constants ──────────────────────────────────────────────────

    /** Extra extra small spacing (2dp). */
    val spacingXXS = 2.dp

    /** Extra small spacing (4dp). */
    val spacingXS = 4.dp

    /** Small spacing (8dp). */
    val spacingSM = 8.dp

    /** Medium spacing (12dp). */
    val spacingMD = 12.dp

    /** Large spacing (16dp). */
    val spacingLG = 16.dp

    /** Extra large spacing (24dp). */
    val spacingXL = 24.dp

    /** Extra extra large spacing (32dp). */
    val spacingXXL = 32.dp

    /** Triple extra large spacing (48dp). */
    val spacingXXXL = 48.dp

    // ── General Shapes ───────────────────────────────────────────────────

    /**
     * Small corner radius (8dp).
     */
    val radiusSmall = 8.dp

    /**
     * Default button corner radius (12dp).
     */
    val radiusButton = 12.dp

    /**
     * Medium corner radius (16dp).
     */
    val radiusMedium = 16.dp

    /**
     * Large corner radius (20dp).
     */
    val radiusLarge = 20.dp

    /**
     * Extra-large corner radius (24dp).
     */
    val radiusExtraLarge = 24.dp

    /**
     * Panel corner radius (10dp).
     */
    val radiusPanel = 10.dp

    /**
     * Full rounded corners (9999dp) - for pill shapes and full circles.
     */
    val radiusFull = 9999.dp

    // ── Button Heights ─────────────────────────────────────────────────────

    /** Standard button height (44dp). */
    val buttonHeight = 44.dp

    /** Minimum button height (36dp). */
    val buttonHeightMin = 36.dp

    /** Maximum button height (48dp). */
    val buttonHeightMax = 48.dp

    /** Button horizontal padding (24dp). */
    val buttonPaddingHorizontal = 24.dp

    /** Icon size for buttons (24dp). */
    val buttonIconSize = 24.dp

    // ── Progress Bar ───────────────────────────────────────────────────────

    /** Vertical progress bar width (8dp). */
    val progressBarWidth = 8.dp

    /** Vertical progress bar height (200dp). */
    val progressBarHeight = 200.dp

    /** Horizontal progress bar height (4dp). */
    val horizontalProgressBarHeight = 4.dp

    // ── Logo ───────────────────────────────────────────────────────────────

    /** Logo height (24dp). */
    val logoHeight = 24.dp

    /** Logo height small (26dp). */
    val logoHeightSmall = 26.dp

    /** Logo height max (41dp). */
    val logoHeightMax = 41.dp

    /** Logo height large (32dp). */
    val logoHeightLarge = 32.dp

    // ── Icon Sizes ─────────────────────────────────────────────────────────

    /** Small icon size (16dp). */
    val iconSmall = 16.dp

    /**
     * Medium icon size (20dp).
     */
    val iconMedium = 20.dp

    /** Large icon size (24dp). */
    val iconLarge = 24.dp

    /** Extra large icon size (32dp). */
    val iconExtraLarge = 32.dp

    /** Huge icon size (48dp). */
    val iconHuge = 48.dp

    // ── Card Dimensions ────────────────────────────────────────────────────

    /** Maximum card width (586dp). */
    val cardMaxWidth = 586.dp

    /** Maximum card height (750dp). */
    val cardMaxHeight = 750.dp

    /** Card internal padding (24dp). */
    val cardPadding = 24.dp

    /** Card padding large (32dp). */
    val cardPaddingLarge = 32.dp

    /** Document card height (64dp). */
    val documentCardHeight = 64.dp

    /** Document card icon size (40dp). */
    val documentIconSize = 40.dp

    // ── Face Circle ───────────────────────────────────────────────────────

    /** Face scan circle diameter (280dp). */
    val faceCircleDiameter = 280.dp

    // ── Capture Button ────────────────────────────────────────────────────

    /**
     * Capture button outer diameter (72dp).
     */
    val captureButtonSize = 72.dp

    /**
     * Document frame aspect ratio (width / height).
     */
    const val documentFrameAspectRatio = 1.586f
}
