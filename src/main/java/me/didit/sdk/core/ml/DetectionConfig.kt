package me.didit.sdk.core.ml

/**
 * Detection configuration thresholds for document capture.
 */
data class DetectionConfig(
    /** Number of positions to capture before considered complete */
    val requiredPositionCount: Int,
    /** Required number of quality scans */
    val requiredQualityCount: Int,
    /** Movement threshold to consider document stable */
    val stabilityThreshold: Float,
    /** Minimum time document must be stable before capture */
    val minimumStableTime: Double,
    /** Number of frames to track for stability */
    val stabilityWindowSize: Int,
) {
    /**
     * PASSPORT asks for fewer positions (5 vs 8) and quality scans (4 vs 6), a shorter stable time
     * and window, and allows more movement (0.035 vs 0.02) than ID_CARD.
     */
    companion object {
        /**
         * Configuration for ID card detection
         */
        val ID_CARD = DetectionConfig(
            requiredPositionCount = 8,
            requiredQualityCount = 6,
            stabilityThreshold = 0.02f,
            minimumStableTime = 1.2,
            stabilityWindowSize = 6,
        )

        /**
         * Configuration for passport detection
         */
        val PASSPORT = DetectionConfig(
            requiredPositionCount = 5,
            requiredQualityCount = 4,
            stabilityThreshold = 0.035f,
            minimumStableTime = 0.8,
            stabilityWindowSize = 4,
        )
    }
}
