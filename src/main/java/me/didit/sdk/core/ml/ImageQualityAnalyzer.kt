package me.didit.sdk.core.ml

import android.graphics.Bitmap
import android.graphics.Rect

/**
 * Real-time image quality analyzer for document scanning.
 * Analyzes camera frames to detect blur, brightness issues, and glare.
 */
object ImageQualityAnalyzer {

    // Quality thresholds
    private const val BLUR_THRESHOLD = 50f  // Blur variance that maps to a full blur score
    private const val BLUR_SCORE_THRESHOLD = 0.15f  // Block capture if the normalized blur score is below this
    private const val SEVERE_BLUR_THRESHOLD = 0.08f  // Report blur first if below this in a bright scene
    private const val LOW_LIGHT_FLOOR = 90f  // Average brightness above this counts as enough light
    private const val LIT_SUBSTRATE_VALUE = 150f  // A pixel at/above this brightness is treated as lit
    private const val LIT_SUBSTRATE_RATIO_MIN = 0.15f  // More than this fraction of lit pixels counts as enough light
    private const val CONTRAST_MIN = 0.4f    // Contrast that maps to a full contrast score
    private const val BRIGHTNESS_MIN = 40f   // Lower bound of the acceptable average brightness
    private const val BRIGHTNESS_MAX = 230f  // Upper bound of the acceptable average brightness
    private const val OVEREXPOSURE_MAX = 0.1f  // Maximum ratio of overexposed pixels
    private const val GLARE_MAX_RATIO = 0.15f  // Maximum ratio of glare pixels
    private const val GLARE_PIXEL_THRESHOLD = 248  // Pixel brightness counted as glare
    private const val EDGE_STRENGTH_MIN = 10f

    // Weights for quality components (must sum to 1.0)
    private const val BLUR_WEIGHT = 0.25f
    private const val BRIGHTNESS_WEIGHT = 0.2f
    private const val EDGE_WEIGHT = 0.15f
    private const val CONTRAST_WEIGHT = 0.15f
    private const val OVEREXPOSURE_WEIGHT = 0.1f
    private const val GLARE_WEIGHT = 0.15f

    // Minimum confidence
    private const val MIN_CONFIDENCE = 40f

    // Only analyze the central part of the detection rect
    private const val ANALYSIS_INSET = 0.2f  // 20% inset from each edge

    /**
     * Analyze an image frame for quality issues.
     * Only analyzes the central portion of the detection area.
     *
     * @param bitmap The full camera frame
     * @param detectionRect The detected document boundary
     * @return QualityResult with detailed quality metrics
     */
    fun analyze(bitmap: Bitmap, detectionRect: Rect): QualityResult {
        // Calculate inset region to avoid edge artifacts
        val insetX = (detectionRect.width() * ANALYSIS_INSET).toInt()
        val insetY = (detectionRect.height() * ANALYSIS_INSET).toInt()
        val centralRect = Rect(
            maxOf(0, detectionRect.left + insetX),
            maxOf(0, detectionRect.top + insetY),
            minOf(bitmap.width, detectionRect.right - insetX),
            minOf(bitmap.height, detectionRect.bottom - insetY)
        )

        // Ensure we have a valid region
        if (centralRect.width() <= 2 || centralRect.height() <= 2) {
            return QualityResult(
                isAcceptable = false,
                confidence = 0f,
                brightness = 0f,
                sharpness = 0f,
                glarePercentage = 0f,
                overexposedPixels = 0f,
                contrast = 0f,
                edgeStrength = 0f,
                primaryIssue = InstructionMessage.PLACE_DOCUMENT
            )
        }

        val width = centralRect.width()
        val height = centralRect.height()
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, centralRect.left, centralRect.top, width, height)

        // Analyze all metrics
        val brightnessResult = analyzeBrightness(pixels)
        val blurScore = analyzeBlur(pixels, width, height)
        val glare = analyzeGlare(pixels)
        val contrast = analyzeContrast(pixels)
        val edgeStrength = analyzeEdgeStrength(pixels, width, height)

        // Calculate normalized scores (0-1, higher is better)
        val blurNormalized = minOf(1f, blurScore / BLUR_THRESHOLD)
        val brightnessScore = if (brightnessResult.average in BRIGHTNESS_MIN..BRIGHTNESS_MAX) 1f else 0f
        val edgeNormalized = minOf(1f, edgeStrength / 20f)
        val contrastNormalized = minOf(1f, contrast / CONTRAST_MIN)
        val overexposureScore = if (brightnessResult.overexposedRatio <= OVEREXPOSURE_MAX) 1f else 0f
        val glareScore = if (glare <= GLARE_MAX_RATIO) 1f else 0f

        // Calculate weighted confidence
        val rawConfidence = (
            blurNormalized * BLUR_WEIGHT +
            brightnessScore * BRIGHTNESS_WEIGHT +
            edgeNormalized * EDGE_WEIGHT +
            contrastNormalized * CONTRAST_WEIGHT +
            overexposureScore * OVEREXPOSURE_WEIGHT +
            glareScore * GLARE_WEIGHT
        ) * 100f

        // Enough light when the average brightness is above LOW_LIGHT_FLOOR, or when
        // enough pixels are lit (a dark scene with a lit document).
        val aboveLowLightFloor = brightnessResult.average > LOW_LIGHT_FLOOR
        val documentLit = brightnessResult.litSubstrateRatio > LIT_SUBSTRATE_RATIO_MIN
        val hasAdequateLight = aboveLowLightFloor || documentLit

        // Acceptable only if the confidence and every capture threshold pass
        val isAcceptable = rawConfidence > MIN_CONFIDENCE &&
                hasAdequateLight &&
                brightnessResult.overexposedRatio <= OVEREXPOSURE_MAX &&
                blurNormalized >= BLUR_SCORE_THRESHOLD &&
                glare <= GLARE_MAX_RATIO

        // Derive the primary issue from the failing thresholds.
        val primaryIssue = if (isAcceptable) null else determineIssue(
            blurScore = blurNormalized,
            avgBrightness = brightnessResult.average,
            overexposedRatio = brightnessResult.overexposedRatio,
            glareRatio = glare,
            hasSufficientLight = hasAdequateLight
        )

        return QualityResult(
            isAcceptable = isAcceptable,
            confidence = rawConfidence,
            brightness = brightnessResult.average,
            sharpness = blurNormalized,
            glarePercentage = glare,
            overexposedPixels = brightnessResult.overexposedRatio,
            contrast = contrast,
            edgeStrength = edgeStrength,
            primaryIssue = primaryIssue
        )
    }

    /** Result of brightness analysis including lit-substrate detection */
    data class BrightnessResult(
        /** Average brightness (0-255) */
        val average: Float,
        /** Ratio of fully overexposed pixels (>=255) */
        val overexposedRatio: Float,
        /** Ratio of pixels at/above LIT_SUBSTRATE_VALUE brightness */
        val litSubstrateRatio: Float
    )

    /**
     * Analyze average brightness, overexposed pixels, and lit-substrate presence in one pass.
     * Returns brightness metrics including whether the document substrate is lit.
     */
    private fun analyzeBrightness(pixels: IntArray): BrightnessResult {
        var sum = 0.0
        var overexposedCount = 0
        var litCount = 0

        for (pixel in pixels) {
            val r = (pixel shr 16) and 0xFF
            val g = (pixel shr 8) and 0xFF
            val b = pixel and 0xFF
            val brightness = 0.299f * r + 0.587f * g + 0.114f * b

            sum += brightness

            if (brightness >= 255) {
                overexposedCount++
            }

            if (brightness >= LIT_SUBSTRATE_VALUE) {
                litCount++
            }
        }

        val average = if (pixels.isNotEmpty()) (sum / pixels.size).toFloat() else 0f
        val overexposedRatio = if (pixels.isNotEmpty()) overexposedCount.toFloat() / pixels.size else 0f
        val litRatio = if (pixels.isNotEmpty()) litCount.toFloat() / pixels.size else 0f

        return BrightnessResult(average, overexposedRatio, litRatio)
    }

    /**
     * Analyze image blur using Laplacian variance method.
     * Higher values = sharper image.
     * Uses a -4 center weight.
     */
    private fun analyzeBlur(pixels: IntArray, width: Int, height: Int): Float {
        if (width < 3 || height < 3) return 0f

        var sum = 0.0
        var sumSquare = 0.0
        var count = 0

        for (y in 1 until height - 1) {
            for (x in 1 until width - 1) {
                val center = (pixels[y * width + x] shr 8) and 0xFF
                val top = (pixels[(y - 1) * width + x] shr 8) and 0xFF
                val bottom = (pixels[(y + 1) * width + x] shr 8) and 0xFF
                val left = (pixels[y * width + (x - 1)] shr 8) and 0xFF
                val right = (pixels[y * width + (x + 1)] shr 8) and 0xFF

                // Laplacian kernel: center weighted negatively
                val laplacian = (top + bottom + left + right - 4 * center).toDouble()
                sum += laplacian
                sumSquare += laplacian * laplacian
                count++
            }
        }

        if (count == 0) return 0f

        val mean = sum / count
        val variance = sumSquare / count - mean * mean

        return kotlin.math.abs(variance.toFloat())
    }

    /**
     * Analyze contrast using min-max range.
     * Returns 0-1 where higher = more contrast.
     */
    private fun analyzeContrast(pixels: IntArray): Float {
        var min = 255f
        var max = 0f

        for (pixel in pixels) {
            val r = (pixel shr 16) and 0xFF
            val g = (pixel shr 8) and 0xFF
            val b = pixel and 0xFF
            val brightness = 0.299f * r + 0.587f * g + 0.114f * b

            if (brightness < min) min = brightness
            if (brightness > max) max = brightness
        }

        return (max - min) / 255f
    }

    /**
     * Analyze edge strength using Laplacian operator.
     * Higher values = stronger/clearer edges.
     */
    private fun analyzeEdgeStrength(pixels: IntArray, width: Int, height: Int): Float {
        if (width < 3 || height < 3) return 0f

        var edgeSum = 0.0
        var count = 0

        for (y in 1 until height - 1) {
            for (x in 1 until width - 1) {
                val center = (pixels[y * width + x] shr 8) and 0xFF
                val top = (pixels[(y - 1) * width + x] shr 8) and 0xFF
                val bottom = (pixels[(y + 1) * width + x] shr 8) and 0xFF
                val left = (pixels[y * width + (x - 1)] shr 8) and 0xFF
                val right = (pixels[y * width + (x + 1)] shr 8) and 0xFF

                val laplacian = kotlin.math.abs(top + bottom + left + right - 4 * center)
                edgeSum += laplacian
                count++
            }
        }

        return if (count > 0) (edgeSum / count).toFloat() else 0f
    }

    /**
     * Analyze glare percentage.
     * Returns ratio of very bright pixels.
     */
    private fun analyzeGlare(pixels: IntArray): Float {
        var brightPixelCount = 0

        for (pixel in pixels) {
            val r = (pixel shr 16) and 0xFF
            val g = (pixel shr 8) and 0xFF
            val b = pixel and 0xFF
            val brightness = 0.299f * r + 0.587f * g + 0.114f * b

            if (brightness >= GLARE_PIXEL_THRESHOLD) {
                brightPixelCount++
            }
        }

        return if (pixels.isNotEmpty()) brightPixelCount.toFloat() / pixels.size else 0f
    }

    /**
     * Determine the primary issue that needs to be fixed from the normalized
     * blur/brightness scores and the overexposure/glare measurements.
     *
     * Order: severe blur in a bright scene → darkness → overexposure → blur → glare → hold still.
     *
     * @param blurScore Normalized blur score (0-1 range where 1 is sharp)
     * @param avgBrightness Average brightness value (0-255)
     * @param overexposedRatio Ratio of overexposed (>=255) pixels
     * @param glareRatio Glare percentage ratio
     * @param hasSufficientLight Whether the scene is sufficiently lit
     */
    private fun determineIssue(
        blurScore: Float,
        avgBrightness: Float,
        overexposedRatio: Float,
        glareRatio: Float,
        hasSufficientLight: Boolean
    ): InstructionMessage {
        // A severely blurry frame in a bright scene is reported as blurry before any other check.
        if (blurScore < SEVERE_BLUR_THRESHOLD && avgBrightness > 100f) {
            return InstructionMessage.BLURRY
        }

        return when {
            // Darkness is checked before overexposure and blur
            !hasSufficientLight -> InstructionMessage.TOO_DARK

            // Overexposure is only reported when the scene is lit
            overexposedRatio > OVEREXPOSURE_MAX -> InstructionMessage.TOO_BRIGHT

            // Sharpness is checked after brightness
            blurScore < BLUR_SCORE_THRESHOLD -> InstructionMessage.BLURRY

            glareRatio > GLARE_MAX_RATIO -> InstructionMessage.GLARE
            else -> InstructionMessage.HOLD_STILL
        }
    }
}
