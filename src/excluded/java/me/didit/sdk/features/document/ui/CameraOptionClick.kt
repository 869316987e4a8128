/*
 * Click handler for one camera option: it first hides the camera menu through the shared flag,
 * then passes the chosen option to the switch callback.
 */
package me.didit.sdk.features.document.ui

import me.didit.sdk.features.document.camera.CameraOption
import androidx.compose.runtime.MutableState

internal class CameraOptionClick(
    private val onSwitchCamera: Function1<CameraOption, Unit>,
    private val option: CameraOption,
    private val showCameraMenuState: MutableState<Boolean>
) : Function0<Unit> {
    override operator fun invoke() {
        showCameraMenuState.value = false
        onSwitchCamera(option)
    }
}
