package me.didit.sdk.core.ml

/**
 * Per-frame quality metrics; issue defaults to null, so a false isGood may arrive without any
 * specific issue.
 */
data class QualityResult(
    val isGood: Boolean,
    val confidence: Float,
    val avgBrightness: Float,
    val blurScore: Float,
    val glareRatio: Float,
    val overexposedRatio: Float,
    val contrastScore: Float,
    val edgeStrength: Float,
    /**
     * The quality requirement that failed, so the user gets granular
     * feedback ("too dark", "too blurry", "glare", …) instead of a
     * generic "retake".
     */
    val issue: InstructionMessage? = null
)
