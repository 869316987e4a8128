package me.didit.sdk.features.face

import me.didit.sdk.R

/**
 * Maps resubmit reason codes to localized message resources; a code not listed here has no entry,
 * so lookups return null.
 */
internal val FACE_FEEDBACK_STRINGS = mapOf(
    "LOW_FACE_LUMINANCE" to R.string.resubmit_reason_low_face_luminance,
    "HIGH_FACE_LUMINANCE" to R.string.resubmit_reason_high_face_luminance,
    "LOW_FACE_QUALITY" to R.string.resubmit_reason_low_face_quality,
    "HIGH_FACE_OCCLUSION" to R.string.resubmit_reason_high_face_occlusion,
    "NO_FACE_DETECTED" to R.string.resubmit_reason_no_face_detected,
    "LOW_LIVENESS_SCORE" to R.string.resubmit_reason_low_liveness_score,
    "MULTIPLE_FACES_DETECTED" to R.string.resubmit_reason_multiple_faces_detected,
    "AGE_NOT_DETECTED" to R.string.resubmit_reason_age_not_detected,
    "LOW_FACE_MATCH_SIMILARITY" to R.string.resubmit_reason_low_face_match_similarity,
)
