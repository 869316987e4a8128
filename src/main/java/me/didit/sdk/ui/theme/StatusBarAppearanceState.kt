package me.didit.sdk.ui.theme

import android.view.Window
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.toArgb
import androidx.core.graphics.ColorUtils
import androidx.core.view.WindowCompat

/**
 * Public counter used by [CameraSystemBarOverride] to force light system bar
 * icons (dark backgrounds) when screen camera is active.
 */
object StatusBarAppearanceState {
    /**
     * This is held in Compose state so composables reading forcesLightSystemBarIcons recompose
     * when the count changes.
     */
    private val activeCameraScreensState = mutableStateOf(0)

    private fun setActiveCameraScreens(value: Int) {
        activeCameraScreensState.value = value
    }

    /** Call when a camera screen appears. Increments the force-light counter. */
    fun cameraScreenAppeared() {
        // A count rather than a flag lets camera screens overlap: one leaving does not clear the
        // override while another is still shown.
        setActiveCameraScreens(activeCameraScreens + 1)
    }

    /** Call when a camera screen disappears. Decrements the force-light counter. */
    fun cameraScreenDisappeared() {
        // The count is clamped so that an unmatched disappear call cannot push it below zero.
        setActiveCameraScreens((activeCameraScreens - 1).coerceAtLeast(0))
    }

    /** Number of camera screens currently forcing light system bar icons. */
    val activeCameraScreens: Int
        get() = activeCameraScreensState.value

    /** `true` when any camera screen is currently active. */
    val forcesLightSystemBarIcons: Boolean
        get() = activeCameraScreens > 0
}

/**
 * Registers a force-system-bar-icons-to-light-content override for as long as
 * [isActive] is true.
 *
 * On Android, the system bar icon color is driven by the app's window inset
 * controller; we toggle [StatusBarAppearanceState] which [SyncSystemBarIconAppearance]
 * listens to.
 */
@Composable
fun CameraSystemBarOverride(isActive: Boolean) {
    // This is keyed on isActive. Switching to false disposes the effect, and only an effect that
    // incremented the count decrements it, so the calls stay paired.
    DisposableEffect(isActive) {
        if (isActive) StatusBarAppearanceState.cameraScreenAppeared()
        onDispose {
            if (isActive) StatusBarAppearanceState.cameraScreenDisappeared()
        }
    }
}

/**
 * Root-level handler that syncs the Activity's system-bar (status bar +
 * navigation bar) icon appearance with the app's theme, adapting icon
 * brightness based on the theme's background luminance unless
 * [StatusBarAppearanceState.forcesLightSystemBarIcons] is true (camera screens),
 * which forces light icons over dark camera content.
 */
@Composable
fun SyncSystemBarIconAppearance(window: Window) {
    val forceLight = StatusBarAppearanceState.forcesLightSystemBarIcons
    // A background luminance below 0.179 counts as dark. Black (0.0) gets light icons and white
    // (1.0) gets dark icons.
    val shouldUseLightIcons = forceLight ||
        ColorUtils.calculateLuminance(ThemeManager.background.toArgb()) < 0.179

    SideEffect {
        val hostView = window.decorView
        val controller = WindowCompat.getInsetsController(window, hostView)
        // The "light appearance" flag means dark icons, hence the negation.
        controller.isAppearanceLightStatusBars = !shouldUseLightIcons
        controller.isAppearanceLightNavigationBars = !shouldUseLightIcons
    }
}
