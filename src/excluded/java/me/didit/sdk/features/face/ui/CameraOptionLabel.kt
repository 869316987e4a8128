/*
 * Draws one camera choice as a text label, matched to the shared selected-camera state by id to
 * pick its color.
 */
package me.didit.sdk.features.face.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import me.didit.sdk.features.document.camera.CameraOption
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

// The currently selected camera is highlighted with the button color.
@Composable
internal fun CameraOptionLabel(option: CameraOption, selectedCameraDelegate: androidx.compose.runtime.MutableState<CameraOption?>) {
    // Reading the state's value here makes the label recompose whenever the selection changes.
    Text(text = option.label, style = DiditTypography.body, color = if (option.id == selectedCameraDelegate.value?.id) ThemeManager.button1 else ThemeManager.primary)
}
