/*
 * Bundles one camera option with the camera, recorder, detector, coordinator and screen state it
 * needs, so choosing that option from the menu becomes a plain callback.
 */
package me.didit.sdk.features.face.ui

import me.didit.sdk.core.ml.VideoSegmentRecorder
import me.didit.sdk.features.document.camera.CameraManager
import me.didit.sdk.features.document.camera.CameraOption
import me.didit.sdk.features.face.FaceCoordinator
import me.didit.sdk.features.face.detection.FaceDetectionManager

internal class SwitchCameraAction(private val option: CameraOption, private val showCameraMenuDelegate: androidx.compose.runtime.MutableState<Boolean>, private val cameraManager: CameraManager, private val videoRecorder: VideoSegmentRecorder, private val detectionManager: FaceDetectionManager, private val coordinator: FaceCoordinator, private val selectedCameraDelegate: androidx.compose.runtime.MutableState<CameraOption?>, private val cameraRecoveryAttemptsDelegate: androidx.compose.runtime.MutableIntState, private val isCapturingDelegate: androidx.compose.runtime.MutableState<Boolean>, private val showManualButtonDelegate: androidx.compose.runtime.MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // The menu is closed before switchCamera runs, so it is already hidden even if the switch
        // throws.
        showCameraMenuDelegate.value = false
        // Passing the state holders rather than their current values lets switchCamera read and
        // write the live screen state.
        switchCamera(cameraManager, videoRecorder, detectionManager, coordinator, selectedCameraDelegate, cameraRecoveryAttemptsDelegate, isCapturingDelegate, showManualButtonDelegate, option)
    }
}
