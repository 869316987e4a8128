package me.didit.sdk.core.ml

/**
 * Per-frame quality metrics; primaryIssue defaults to null, so a false isAcceptable may arrive without any
 * specific issue.
 */
data class QualityResult(
    val isAcceptable: Boolean,
    val confidence: Float,
    val brightness: Float,
    val sharpness: Float,
    val glarePercentage: Float,
    val overexposedPixels: Float,
    val contrast: Float,
    val edgeStrength: Float,
    /**
     * The quality requirement that failed, so the user gets granular
     * feedback ("too dark", "too blurry", "glare", …) instead of a
     * generic "retake".
     */
    val primaryIssue: InstructionMessage? = null
)
