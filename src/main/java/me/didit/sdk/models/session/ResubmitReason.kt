/*
 * Copies a raw resubmit reason into the model as is, keeping both the feature and the reason text
 * unchanged.
 */
package me.didit.sdk.models.session

data class ResubmitReason(
    val feature: String,
    val reason: String
) {
    companion object {
        fun from(raw: ResubmitReasonRaw): ResubmitReason {
            return ResubmitReason(
                feature = raw.feature,
                reason = raw.reason
            )
        }
    }
}
