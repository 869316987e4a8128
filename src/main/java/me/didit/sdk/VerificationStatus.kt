/*
 * Maps raw status strings to three states, with a predicate for each.
 */
package me.didit.sdk

enum class VerificationStatus(val rawValue: String) {
    APPROVED("Approved"),
    PENDING("Pending"),
    DECLINED("Declined");

    fun isApproved(): Boolean = this == APPROVED
    fun isDeclined(): Boolean = this == DECLINED
    fun isPending(): Boolean = this == PENDING

    /**
     * Matching ignores case, so "approved" and "APPROVED" both give APPROVED.
     */
    companion object {
        // Unrecognized raw values fall back to PENDING.
        fun fromRawValue(value: String): VerificationStatus =
            entries.firstOrNull { it.rawValue.equals(value, ignoreCase = true) } ?: PENDING
    }
}
