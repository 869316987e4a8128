/*
 * Raw JSON shape of one channel's settings, read by Gson from max_retries.
 */
package me.didit.sdk.models.session

import com.google.gson.annotations.SerializedName

data class PhoneChannelInfoRaw(
    @SerializedName("max_retries") val maxRetries: Int = 0,
)
