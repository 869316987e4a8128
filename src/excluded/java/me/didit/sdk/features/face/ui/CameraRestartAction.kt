/*
 * Wraps a photo capture as a no-argument callback. Each invocation launches a coroutine on the
 * supplied scope that calls capturePhoto with the fixed flags true and false. It forwards both
 * setters, the managers, the coordinator, the context, the scope itself and the restart callback.
 */
package me.didit.sdk.features.face.ui

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import me.didit.sdk.core.ml.VideoSegmentRecorder
import me.didit.sdk.features.document.camera.CameraManager
import me.didit.sdk.features.face.FaceCoordinator
import me.didit.sdk.features.face.detection.FaceDetectionManager

internal class CameraRestartAction(
    private val scope: CoroutineScope,
    private val setIsCapturing: Function1<Boolean, Unit>,
    private val setShowManualButton: Function1<Boolean, Unit>,
    private val cameraManager: CameraManager,
    private val videoRecorder: VideoSegmentRecorder,
    private val detectionManager: FaceDetectionManager,
    private val coordinator: FaceCoordinator,
    private val context: Context,
    private val restartCamera: Function0<Unit>,
) : Function0<Unit> {
    override fun invoke() {
        // invoke returns at once and the capture runs later inside the scope, so cancelling the
        // scope stops it.
        scope.launch {
            capturePhoto(
                true,
                false,
                setIsCapturing,
                setShowManualButton,
                cameraManager,
                videoRecorder,
                detectionManager,
                coordinator,
                scope,
                context,
                restartCamera,
            )
        }
    }
}
