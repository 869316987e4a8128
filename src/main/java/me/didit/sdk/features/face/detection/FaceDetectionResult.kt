/*
 * Holds one detected face and judges its bounding box against the frame width and height that each
 * method receives; no frame size is stored.
 */
package me.didit.sdk.features.face.detection

import android.graphics.RectF

internal data class FaceDetectionResult(
    val boundingBox: RectF,
    val confidence: Float,
    val keypoints: List<FaceKeypoint>
) {
    /** Returns proportion of frame area covered by the face (0-1). */
    fun areaPercentage(videoWidth: Float, videoHeight: Float): Float {
        // Guards the divide. For example, a 100x200 box in a 400x800 frame gives 20000 / 320000 =
        // 0.0625.
        if (videoWidth <= 0 || videoHeight <= 0) return 0f
        val width = boundingBox.width()
        val height = boundingBox.height()
        return (width * height) / (videoWidth * videoHeight)
    }

    fun coversEntireFrame(videoWidth: Float, videoHeight: Float): Boolean {
        val heightCoverage = boundingBox.height() > videoHeight * 0.9f
        val widthCoverage = boundingBox.width() > videoWidth * 0.9f
        return heightCoverage && widthCoverage
    }

    fun isInvalidForCapture(videoWidth: Float, videoHeight: Float): Boolean {
        if (coversEntireFrame(videoWidth, videoHeight)) return true

        // Only portrait frames reach this rejection. The box must start within the top 20% and be
        // taller than 80% of the height. With height 1000, a box at top 150 and 850 tall
        // qualifies.
        val threshold = videoHeight * 0.2f
        if (boundingBox.top < threshold && boundingBox.height() > videoHeight - threshold) {
            if (videoHeight > videoWidth) return true
        }
        return false
    }

    fun normalizedCenter(videoWidth: Float, videoHeight: Float): Pair<Float, Float> {
        if (videoWidth <= 0 || videoHeight <= 0) return 0f to 0f
        return boundingBox.centerX() / videoWidth to boundingBox.centerY() / videoHeight
    }
}
