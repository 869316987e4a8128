package me.didit.sdk.core.state

import android.util.Log
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.models.session.SessionCurrentStep

/**
 * Tracks step attempts/completions for transition screen display.
 *
 * - Tracks attempts and completions per feature type.
 * - Uses deterministic counters instead of timeouts.
 * - A transition screen is due when a feature already has a completed instance
 *   and the transition for the upcoming instance has not been acknowledged.
 */
object FeatureTrackingState {

    /** Fixed set of fields that have transition screens. */
    private val featuresWithTransitionScreen = setOf(
        "document",
        "proofOfAddress"
    )

    /** Number of times each feature type has started an attempt. */
    private val startedCounts = mutableMapOf<String, Int>()

    /** Number of times each feature type has completed an attempt. */
    private val completedCounts = mutableMapOf<String, Int>()

    /** Keys are ${featureType}_$instanceNumber. */
    private val transitionAcknowledged = mutableMapOf<String, Boolean>()

    /** Increment counter for this feature after successful completion. */
    fun incrementCompleted(step: SessionCurrentStep) {
        val featureType = getFeatureType(step)
        // OCR and OCR_BACK both map to "document", so finishing the front and back of one document
        // adds 2 here.
        completedCounts[featureType] = (completedCounts[featureType] ?: 0) + 1

        if (SdkLogger.isEnabled()) {
            Log.i("DiditSDK", "[FeatureTracking] Completed $featureType: count=${completedCounts[featureType]}")
        }
    }

    /** Increment the started counter for this feature. */
    fun incrementStarted(step: SessionCurrentStep) {
        val featureType = getFeatureType(step)
        startedCounts[featureType] = (startedCounts[featureType] ?: 0) + 1

        if (SdkLogger.isEnabled()) {
            Log.d("DiditSDK", "[FeatureTracking] Started $featureType: count=${startedCounts[featureType]}")
        }
    }

    /** Acknowledge that the transition for the upcoming feature was displayed. */
    fun acknowledgeTransition(step: SessionCurrentStep) {
        val featureType = getFeatureType(step)
        // The key uses completedCount + 1. Acknowledging after 1 document completion writes
        // "document_2", so call this before incrementCompleted for the same instance.
        val upcomingInstanceNumber = getUpcomingInstanceNumber(step)
        val key = "${featureType}_${upcomingInstanceNumber}"
        transitionAcknowledged[key] = true

        if (SdkLogger.isEnabled()) {
            Log.d("DiditSDK", "[FeatureTracking] Acknowledged transition for $key")
        }
    }

    /** For starting the 1st document, return 1. */
    fun getUpcomingInstanceNumber(step: SessionCurrentStep): Int {
        val featureType = getFeatureType(step)
        // Returns 1 with no completions and 3 after two completions. It must match the key built
        // in shouldShowTransitionScreen.
        return (completedCounts[featureType] ?: 0) + 1
    }

    /** Reset all tracking state. */
    fun reset() {
        // This object lives for the whole process, so counts carry into the next session until
        // this is called.
        startedCounts.clear()
        completedCounts.clear()
        transitionAcknowledged.clear()

        if (SdkLogger.isEnabled()) {
            Log.d("DiditSDK", "[FeatureTracking] Reset all tracking state")
        }
    }

    /**
     * Map a session step to a feature type key.
     */
    fun getFeatureType(step: SessionCurrentStep): String = when (step) {
        // The when has no else branch, so a new SessionCurrentStep value must be mapped here
        // before this compiles.
        SessionCurrentStep.OCR,
        SessionCurrentStep.OCR_BACK -> "document"

        SessionCurrentStep.FACE,
        SessionCurrentStep.LIVENESS,
        SessionCurrentStep.FACE_MATCH,
        SessionCurrentStep.AGE_ESTIMATION -> "face"

        SessionCurrentStep.PHONE,
        SessionCurrentStep.PHONE_VERIFICATION -> "phone"

        SessionCurrentStep.EMAIL,
        SessionCurrentStep.EMAIL_VERIFICATION -> "email"

        SessionCurrentStep.PROOF_OF_ADDRESS -> "proofOfAddress"

        SessionCurrentStep.DOCUMENT_AI -> "documentAi"

        SessionCurrentStep.QUESTIONNAIRE -> "questionnaire"

        SessionCurrentStep.NFC -> "nfc"

        SessionCurrentStep.KYB_REGISTRY,
        SessionCurrentStep.KYB_COMPANY_AML -> "kybRegistry"

        SessionCurrentStep.KYB_DOCUMENTS -> "kybDocuments"

        SessionCurrentStep.KYB_KEY_PEOPLE -> "kybKeyPeople"

        // These steps share one "unknown" key, so their counts pool together. That key never shows
        // a transition.
        SessionCurrentStep.FINISHED,
        SessionCurrentStep.UNKNOWN,
        SessionCurrentStep.AML,
        SessionCurrentStep.DATABASE_VALIDATION,
        SessionCurrentStep.IP_ANALYSIS -> "unknown"
    }

    /** Return true if this feature has a completed attempt and the upcoming transition has not been shown. */
    fun shouldShowTransitionScreen(step: SessionCurrentStep): Boolean {
        val featureType = getFeatureType(step)
        // Only "document" and "proofOfAddress" can ever return true.
        if (featureType !in featuresWithTransitionScreen) return false

        val completedCount = completedCounts[featureType] ?: 0
        // This repeats getUpcomingInstanceNumber; keep the two in sync or the lookup misses the
        // acknowledged key.
        val upcomingInstanceNumber = completedCount + 1
        val key = "${featureType}_${upcomingInstanceNumber}"
        val alreadySeen = transitionAcknowledged[key] ?: false
        // The first instance never shows a transition. With one completion and no "document_2"
        // acknowledgement this is true; after acknowledgeTransition it is false.
        val shouldShow = completedCount >= 1 && !alreadySeen

        if (shouldShow && SdkLogger.isEnabled()) {
            Log.i(
                "DiditSDK",
                "[FeatureTracking] Should show transition for $featureType: " +
                    "completed=$completedCount, upcoming=$upcomingInstanceNumber"
            )
        }

        return shouldShow
    }

    /** Return completed attempts for the current feature type. */
    fun getCompletedCount(step: SessionCurrentStep): Int {
        val featureType = getFeatureType(step)
        return completedCounts[featureType] ?: 0
    }

    /** Return whether the upcoming transition has already been shown. */
    fun isTransitionAcknowledged(step: SessionCurrentStep): Boolean {
        val featureType = getFeatureType(step)
        val upcomingInstanceNumber = getUpcomingInstanceNumber(step)
        val key = "${featureType}_${upcomingInstanceNumber}"
        return transitionAcknowledged[key] ?: false
    }
}
