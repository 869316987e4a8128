/*
 * Callback that closes the camera menu by clearing the shared visibility flag.
 */
package me.didit.sdk.features.face.ui

internal class HideCameraMenuAction(private val showCameraMenuDelegate: androidx.compose.runtime.MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showCameraMenuDelegate.value = false
    }
}
