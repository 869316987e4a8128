/*
 * Request body naming a party by type and UUID with an email address; locale defaults to null when
 * not given.
 */
package me.didit.sdk.models.kyb

import com.google.gson.annotations.SerializedName

data class KybSendPartyEmailPayload(
    @SerializedName("party_type")
    val partyType: String,
    @SerializedName("party_uuid")
    val partyUuid: String,
    @SerializedName("email")
    val email: String,
    @SerializedName("locale")
    val locale: String? = null
)
