package me.didit.sdk.models.session

import com.google.gson.annotations.SerializedName

/** Data for a single country's phone verification channels. */
data class PhoneCountryChannelsRaw(
    @SerializedName("name") val name: String,
    @SerializedName("channels") val channels: Map<String, PhoneChannelInfoRaw>? = null,
)
