package me.didit.sdk.models.kyb

import com.google.gson.annotations.SerializedName
import java.util.UUID

/**
 * One key person or company as edited on the key-people screen and sent in
 * [KybKeyPeopleSubmitPayload]. [localId] only tells entries apart on the device and is not sent.
 */
data class KybKeyPersonInput(
    @Transient val localId: String = UUID.randomUUID().toString(),
    @SerializedName("entity_type") val entityType: String = "person",
    @SerializedName("full_name") val fullName: String? = null,
    @SerializedName("company_name") val companyName: String? = null,
    @SerializedName("first_name") val firstName: String? = null,
    @SerializedName("last_name") val lastName: String? = null,
    @SerializedName("role") val role: String? = null,
    @SerializedName("position") val position: String? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("registration_number") val registrationNumber: String? = null,
    @SerializedName("nationality") val nationality: String? = null,
    @SerializedName("ownership_percent") val ownershipPercent: Double? = null,
    @SerializedName("skip_verification") val skipVerification: Boolean? = null
)
