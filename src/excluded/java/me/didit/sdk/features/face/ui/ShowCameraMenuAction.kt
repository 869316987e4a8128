/*
 * Callback that opens the camera menu by setting its shared flag.
 */
package me.didit.sdk.features.face.ui

internal class ShowCameraMenuAction(private val showCameraMenuDelegate: androidx.compose.runtime.MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showCameraMenuDelegate.value = true
    }
}
