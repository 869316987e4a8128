package me.didit.sdk.features.face.ui

import me.didit.sdk.core.ml.VideoSegmentRecorder
import me.didit.sdk.features.face.detection.FaceDetectionManager

/**
 * Per-frame callback: every camera frame goes both to the video recorder
 * and to the face detection manager.
 */
internal class PassiveFaceFrameProcessor(
    private val videoRecorder: VideoSegmentRecorder,
    private val detectionManager: FaceDetectionManager,
) : (android.graphics.Bitmap, Long, Float, Float, Int) -> Unit {
    override fun invoke(
        bitmap: android.graphics.Bitmap,
        presentationTimeUs: Long,
        offsetX: Float,
        offsetY: Float,
        rotation: Int,
    ) {
        // Recording runs before detection for each frame, and both receive the same bitmap; the
        // offsets and rotation go only to detection.
        videoRecorder.processFrame(bitmap)
        detectionManager.processFrame(bitmap, presentationTimeUs, offsetX, offsetY, rotation)
    }
}
