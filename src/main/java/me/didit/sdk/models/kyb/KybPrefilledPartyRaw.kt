package me.didit.sdk.models.kyb

import com.google.gson.annotations.SerializedName

/**
 * A party that the backend prefilled for the key-people step, as sent.
 */
data class KybPrefilledPartyRaw(
    @SerializedName("entity_type") val entityType: String? = null,
    @SerializedName("roles") val roles: List<String>? = null,
    @SerializedName("role") val role: String? = null,
    @SerializedName("ownership_max_shares") val ownershipMaxShares: String? = null,
    @SerializedName("ownership_min_shares") val ownershipMinShares: String? = null,
    @SerializedName("first_name") val firstName: String? = null,
    @SerializedName("last_name") val lastName: String? = null,
    @SerializedName("company_name") val companyName: String? = null,
    @SerializedName("full_name") val fullName: String? = null,
    @SerializedName("nationality") val nationality: String? = null,
    @SerializedName("registration_number") val registrationNumber: String? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("position") val position: String? = null
)
