package me.didit.sdk.features.document.ui

import android.graphics.Bitmap
import me.didit.sdk.core.ml.DocumentDetectionManager
import me.didit.sdk.core.ml.VideoSegmentRecorder

internal class FrameProcessor(
    private val detectionManager: DocumentDetectionManager,
    private val videoRecorder: VideoSegmentRecorder
) : Function5<Bitmap, Long, Float, Float, Int, Unit> {
    override operator fun invoke(
        bitmap: Bitmap,
        timestamp: Long,
        scaleFactor: Float,
        scaleX: Float,
        rotationDegrees: Int
    ) {
        // scaleX is passed on as imageScaleX. The same bitmap instance goes to detection first,
        // then to the video recorder.
        detectionManager.processFrame(
            bitmap = bitmap,
            timestamp = timestamp,
            scaleFactor = scaleFactor,
            imageScaleX = scaleX,
            rotationDegrees = rotationDegrees
        )
        videoRecorder.processFrame(bitmap)
    }
}
