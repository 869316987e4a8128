package me.didit.sdk.core.ml

/**
 * Result of document detection from the ML model.
 */
data class DocumentDetectionResult(
    /** Top-left X coordinate */
    val originX: Float,
    /** Top-left Y coordinate */
    val originY: Float,
    /** Bounding box width */
    val width: Float,
    /** Bounding box height */
    val height: Float,
    /** Detection confidence */
    val confidence: Float,
) {
    /**
     * Check if the detected area covers more than 90% of the frame
     */
    fun coversEntireFrame(videoWidth: Float, videoHeight: Float): Boolean {
        val videoArea = videoWidth * videoHeight
        val detectedArea = width * height
        // A zero or negative frame area gives 0, so it never reports full coverage. A 1800x1000
        // box in 1920x1080 gives about 0.868, which is false.
        val areaRatio = if (videoArea > 0) detectedArea / videoArea else 0f
        return areaRatio > 0.9f
    }

    /**
     * Aspect ratio (width / height)
     */
    val aspectRatio: Float
        get() = if (height > 0) width / height else 0f

    /**
     * Whether the bounding box is taller than wide (vertical orientation)
     */
    fun isVertical(): Boolean = height > width
}
