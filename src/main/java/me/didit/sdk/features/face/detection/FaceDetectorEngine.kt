package me.didit.sdk.features.face.detection

import android.content.Context
import android.graphics.Bitmap
import java.io.File

/**
 * Auto-capture face detection engine. The MediaPipe-backed implementation lives
 * in the optional `didit-sdk-autodetection` module. [FaceDetectorEngineLoader]
 * reflectively loads the implementation when it is on the classpath; otherwise
 * the SDK offers manual capture only.
 */
internal interface FaceDetectorEngine {
    /**
     * Handlers get the result (or null) with the frame width and height; the callback may be unset.
     */
    var onDetectionResult: ((FaceDetectionResult?, Float, Float) -> Unit)?

    fun initialize(modelFile: File, context: Context)

    /**
     * Returns nothing; results are delivered through onDetectionResult.
     */
    fun detectAsync(
        bitmap: Bitmap,
        timestampMs: Long,
        videoWidth: Float,
        videoHeight: Float,
        rotationDegrees: Int = 0
    )

    fun cleanup()
}
