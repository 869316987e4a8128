package me.didit.sdk.features.face.ui

import androidx.compose.runtime.DisposableEffectResult
import me.didit.sdk.core.ml.VideoSegmentRecorder
import me.didit.sdk.features.document.camera.CameraManager
import me.didit.sdk.features.face.detection.FaceDetectionManager

/**
 * Disposable returned from the start-time effect. Runs on composition tear-down
 * to release camera + recorder + detector resources.
 */
class CameraSessionDisposable(private val cameraManager: CameraManager, private val videoRecorder: VideoSegmentRecorder, private val detectionManager: FaceDetectionManager) : DisposableEffectResult {
    /**
     * The session is stopped before the recorder and detector are cleaned up, because its frames
     * feed both of them.
     */
    override fun dispose() {
        cameraManager.stopSession()
        videoRecorder.cleanup()
        detectionManager.cleanup()
    }
}
