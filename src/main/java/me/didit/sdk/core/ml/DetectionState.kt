package me.didit.sdk.core.ml

/**
 * Internal state for document detection.
 */
sealed class DetectionState {
    /** Loading ML model */
    data object Loading : DetectionState()

    /** Ready to scan, no document detected */
    data object Ready : DetectionState()

    /** Scanning with detected document */
    data object Scanning : DetectionState()

    /** Document detected with closeness score */
    data class Detected(val closenessScore: Float) : DetectionState()

    /** Document aligned and ready for capture */
    data object Aligned : DetectionState()

    /** Capture complete */
    data object Captured : DetectionState()

    /** Error occurred. */
    data class Error(val fallbackToManual: Boolean) : DetectionState()

    /** ML ran but found no document in frame. */
    data object NoDocument : DetectionState()
}
