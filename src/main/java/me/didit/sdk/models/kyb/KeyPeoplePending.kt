/*
 * Holds a pending key-people party in a form where name and status are never null, so callers need
 * no null checks for those two. Every other field is copied from the raw record as it is.
 */
package me.didit.sdk.models.kyb

/**
 * A pending key-people party, built from [KeyPeoplePendingRaw]: a missing name or status becomes "".
 */
data class KeyPeoplePending(
    val entityType: String?,
    val name: String,
    val position: String?,
    val role: String?,
    val ownershipPercent: Double?,
    val nationality: String?,
    val verificationLink: String?,
    val status: String,
    val subFlow: String?
) {
    companion object {
        /**
         * For example, a raw record with a null name and status "pending" gives name "" and status
         * "pending".
         */
        fun from(raw: KeyPeoplePendingRaw): KeyPeoplePending = KeyPeoplePending(
            entityType = raw.entityType,
            name = raw.name.orEmpty(),
            position = raw.position,
            role = raw.role,
            ownershipPercent = raw.ownershipPercent,
            nationality = raw.nationality,
            verificationLink = raw.verificationLink,
            status = raw.status.orEmpty(),
            subFlow = raw.subFlow
        )
    }
}
