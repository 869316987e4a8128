/*
 * Wraps a manual photo capture as a no-argument callback: each call starts a coroutine in the
 * given scope that runs capturePhoto, handing it the screen's Compose state holders as setter
 * lambdas and a restart hook that bumps an integer signal.
 */
package me.didit.sdk.features.face.ui

import me.didit.sdk.core.ml.VideoSegmentRecorder
import me.didit.sdk.features.document.camera.CameraManager
import me.didit.sdk.features.face.FaceCoordinator
import me.didit.sdk.features.face.detection.FaceDetectionManager
import kotlinx.coroutines.launch

/**
 * Manual capture button: launches `capturePhoto` in [scope], wiring the
 * screen state setters and a camera restart trigger into it.
 */
internal class CapturePhotoAction(private val scope: kotlinx.coroutines.CoroutineScope, private val cameraManager: CameraManager, private val videoRecorder: VideoSegmentRecorder, private val detectionManager: FaceDetectionManager, private val coordinator: FaceCoordinator, private val context: android.content.Context, private val isCapturingDelegate: androidx.compose.runtime.MutableState<Boolean>, private val showManualButtonDelegate: androidx.compose.runtime.MutableState<Boolean>, private val cameraRestartSignalDelegate: androidx.compose.runtime.MutableIntState
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // The capturing flag is read when the coroutine starts, not when the action was built;
            // each restart request increments the counter so observers of that state see a new
            // value.
            capturePhoto(true, isCapturingDelegate.value, { isCapturingDelegate.value = it }, { showManualButtonDelegate.value = it }, cameraManager, videoRecorder, detectionManager, coordinator, scope, context) { cameraRestartSignalDelegate.intValue += 1 }
        }
    }
}
