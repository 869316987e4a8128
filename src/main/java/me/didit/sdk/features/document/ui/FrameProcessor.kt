/*
 * Per-frame camera callback. It hands each bitmap, with its timestamp, frame size and rotation, to
 * the document detector, then passes only the bitmap to the video recorder.
 */
package me.didit.sdk.features.document.ui

import android.graphics.Bitmap
import me.didit.sdk.core.ml.DocumentDetectionManager
import me.didit.sdk.core.ml.VideoSegmentRecorder

/**
 * Implementing Function5 lets an instance be passed wherever a five-argument frame callback is
 * expected. The argument order is bitmap, timestamp, width, height, rotation.
 */
internal class FrameProcessor(
    private val detectionManager: DocumentDetectionManager,
    private val videoRecorder: VideoSegmentRecorder
) : Function5<Bitmap, Long, Float, Float, Int, Unit> {
    override operator fun invoke(
        bitmap: Bitmap,
        timestamp: Long,
        frameWidth: Float,
        frameHeight: Float,
        rotationDegrees: Int
    ) {
        // The same bitmap instance goes to detection first, then to the video recorder.
        detectionManager.processFrame(
            bitmap = bitmap,
            timestampMs = timestamp,
            videoWidth = frameWidth,
            videoHeight = frameHeight,
            rotationDegrees = rotationDegrees
        )
        videoRecorder.processFrame(bitmap)
    }
}
