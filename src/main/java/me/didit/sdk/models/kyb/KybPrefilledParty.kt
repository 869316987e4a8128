/*
 * Converts a prefilled key-people party from its raw form into one where the roles list and the
 * full name are never null. The other fields pass through unchanged, including the single role
 * string and the ownership share bounds, which stay strings.
 */
package me.didit.sdk.models.kyb

/**
 * A prefilled key-people party, built from [KybPrefilledPartyRaw]: a missing roles list becomes
 * empty and a missing full name becomes "".
 */
data class KybPrefilledParty(
    val entityType: String?,
    val roles: List<String>,
    val role: String?,
    val ownershipMaxShares: String?,
    val ownershipMinShares: String?,
    val firstName: String?,
    val lastName: String?,
    val companyName: String?,
    val fullName: String,
    val nationality: String?,
    val registrationNumber: String?,
    val email: String?,
    val position: String?
) {
    companion object {
        /**
         * A null roles list becomes an empty list, so callers can iterate without checks. An empty
         * full name and a missing one both end up as "", and cannot be told apart afterwards.
         */
        fun from(raw: KybPrefilledPartyRaw): KybPrefilledParty = KybPrefilledParty(
            entityType = raw.entityType,
            roles = raw.roles ?: emptyList(),
            role = raw.role,
            ownershipMaxShares = raw.ownershipMaxShares,
            ownershipMinShares = raw.ownershipMinShares,
            firstName = raw.firstName,
            lastName = raw.lastName,
            companyName = raw.companyName,
            fullName = raw.fullName.orEmpty(),
            nationality = raw.nationality,
            registrationNumber = raw.registrationNumber,
            email = raw.email,
            position = raw.position
        )
    }
}
