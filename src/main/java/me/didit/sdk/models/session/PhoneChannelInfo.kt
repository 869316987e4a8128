/*
 * Holds the retry limit for one phone channel, copied from its raw Gson form.
 */
package me.didit.sdk.models.session

data class PhoneChannelInfo(
    val maxRetries: Int,
) {
    companion object {
        fun from(raw: PhoneChannelInfoRaw): PhoneChannelInfo = PhoneChannelInfo(
            maxRetries = raw.maxRetries,
        )
    }
}
