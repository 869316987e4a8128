package me.didit.sdk.models.kyb

import com.google.gson.annotations.SerializedName

/**
 * Submit payload: party list + optional locale.
 */
data class KybKeyPeopleSubmitPayload(
    @SerializedName("parties") val parties: List<KybKeyPersonInput>,
    @SerializedName("locale") val locale: String? = null,
)
