/*
 * Disposal result for a Compose effect that tears down the capture pipeline when the effect leaves
 * composition: video recorder, then document detection, then camera.
 */
package me.didit.sdk.features.document.ui

import androidx.compose.runtime.DisposableEffectResult
import me.didit.sdk.core.ml.DocumentDetectionManager
import me.didit.sdk.core.ml.VideoSegmentRecorder
import me.didit.sdk.features.document.camera.CameraManager

class CaptureCleanupEffect(
    private val videoRecorder: VideoSegmentRecorder,
    private val detectionManager: DocumentDetectionManager,
    private val cameraManager: CameraManager
) : DisposableEffectResult {
    override fun dispose() {
        // The frame consumers are cleaned up before the camera that feeds them frames.
        videoRecorder.cleanup()
        detectionManager.cleanup()
        cameraManager.cleanup()
    }
}
