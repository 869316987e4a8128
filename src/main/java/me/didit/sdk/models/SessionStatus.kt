/*
 * Models a verification session status. Each constant pairs its JSON text with the text shown to
 * the user, and the constant alone sets the result screen's color, title and description. Three
 * private sets in the companion decide whether a status is final, continuable or expired.
 * fromJsonValue parses a raw string.
 */
package me.didit.sdk.models

import androidx.compose.ui.graphics.Color
import com.google.gson.annotations.SerializedName
import me.didit.sdk.ui.theme.DiditColors

/**
 * Session status with display properties
 */
enum class SessionStatus(
    val jsonValue: String,
    val displayText: String
) {
    /**
     * Gson reads and writes constants by these names, so each must equal its jsonValue for Gson
     * and fromJsonValue to agree.
     */
    @SerializedName("Not Started")
    NOT_STARTED("Not Started", "Not Started"),

    @SerializedName("In Progress")
    IN_PROGRESS("In Progress", "In Progress"),

    @SerializedName("Approved")
    APPROVED("Approved", "Approved"),

    @SerializedName("Declined")
    DECLINED("Declined", "Declined"),

    /**
     * Display text differs from the JSON text here, so UI code should read displayText, not
     * jsonValue.
     */
    @SerializedName("In Review")
    IN_REVIEW("In Review", "Pending Review"),

    @SerializedName("Pre-Review")
    PRE_REVIEW("Pre-Review", "Pre-Review"),

    @SerializedName("Expired")
    EXPIRED("Expired", "Expired"),

    @SerializedName("Abandoned")
    ABANDONED("Abandoned", "Abandoned"),

    /**
     * Shares the display text "Expired" with EXPIRED; only the JSON text tells them apart.
     */
    @SerializedName("Kyc Expired")
    KYC_EXPIRED("Kyc Expired", "Expired"),

    @SerializedName("Resubmitted")
    RESUBMITTED("Resubmitted", "Resubmitted"),

    @SerializedName("Awaiting User")
    AWAITING_USER("Awaiting User", "Awaiting User");

    /** Whether this status is a final state */
    val isFinal: Boolean
        get() = this in FINAL_STATES

    /** Whether this status allows continuation */
    val canContinue: Boolean
        get() = this in CONTINUABLE_STATES

    /** Whether this status represents an expired state */
    val isExpired: Boolean
        get() = this in EXPIRED_STATES

    /** Color for the result */
    val resultColor: Color
        get() = when (this) {
            // Any status not listed, such as NOT_STARTED or AWAITING_USER, gets the secondary
            // color.
            APPROVED -> DiditColors.success
            DECLINED, EXPIRED, ABANDONED, KYC_EXPIRED -> DiditColors.error
            IN_REVIEW, PRE_REVIEW -> DiditColors.warning
            else -> DiditColors.secondary
        }

    /** Title for the result */
    val resultTitle: String
        get() = when (this) {
            // NOT_STARTED, IN_PROGRESS, RESUBMITTED and AWAITING_USER also fall to the
            // under-review title, not just IN_REVIEW and PRE_REVIEW.
            APPROVED -> "You've been verified!"
            DECLINED -> "Your submission has been declined"
            EXPIRED, ABANDONED, KYC_EXPIRED -> "Session expired"
            else -> "Your submission is under review"
        }

    /** Description for the result */
    val resultDescription: String
        get() = when (this) {
            APPROVED -> "That's all, no further action needed"
            DECLINED -> "We couldn't verify your information this time. Please return to the application to start the process again."
            EXPIRED, ABANDONED, KYC_EXPIRED -> "Your verification has expired since it was started more than 7 days ago. Need help? Contact your application's support team."
            else -> "Your verification must be reviewed. You will receive a notification with the result."
        }

    /**
     * IN_REVIEW is in none of these sets, so it is neither final nor continuable, and every
     * expired status is also final.
     */
    companion object {
        private val FINAL_STATES = setOf(APPROVED, DECLINED, EXPIRED, ABANDONED, KYC_EXPIRED)
        private val CONTINUABLE_STATES = setOf(NOT_STARTED, IN_PROGRESS, PRE_REVIEW, RESUBMITTED, AWAITING_USER)
        private val EXPIRED_STATES = setOf(EXPIRED, KYC_EXPIRED, ABANDONED)

        /** Create from JSON value with fallback */
        fun fromJsonValue(value: String): SessionStatus? {
            // Matching is exact and case-sensitive: "approved" gives null, while "KYC Expired"
            // misses "Kyc Expired" but the extra check maps it to KYC_EXPIRED.
            return entries.find { it.jsonValue == value }
                ?: if (value == "KYC Expired") KYC_EXPIRED else null
        }

        /**
         * Same lookup, but an unknown string yields default, e.g. ("x", NOT_STARTED) returns
         * NOT_STARTED.
         */
        fun fromJsonValue(value: String, default: SessionStatus): SessionStatus {
            return fromJsonValue(value) ?: default
        }
    }
}
