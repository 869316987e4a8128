package me.didit.sdk.core.ml

import android.content.Context
import android.graphics.Bitmap
import java.io.File

/**
 * Optional ML-driven document detector, loaded at runtime by [DocumentDetectorEngineLoader].
 */
interface DocumentDetectorEngine {
    /**
     * Run detection on a bitmap frame.
     */
    fun detectAsync(bitmap: Bitmap, timestampMs: Long, videoWidth: Float, videoHeight: Float, rotationDegrees: Int = 0)

    /**
     * Whether the engine is running on GPU.
     */
    val isUsingGPU: Boolean

    /**
     * Callback for detection results.
     */
    var onDetectionResult: ((DocumentDetectionResult?, Float, Float) -> Unit)?

    /**
     * The current image rotation applied during detection.
     */
    val currentRotation: Int

    /**
     * Initialize the engine with the given model file and context.
     */
    fun initialize(modelFile: File, context: Context)

    /**
     * Clean up resources.
     */
    fun cleanup()
}
