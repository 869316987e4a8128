package me.didit.sdk.models.session

/**
 * Country data for the phone verification step.
 * Holds the country name and its available channels.
 */
data class PhoneCountryChannels(
    /** Country name */
    val name: String,
    /** Available channels keyed by channel type */
    val channels: Map<PhoneChannel, PhoneChannelInfo>,
) {
    /** Available channel types, sorted by value */
    val availableChannels: List<PhoneChannel>
        get() = channels.keys.sortedBy { it.value }

    /** Check if a specific channel is available */
    fun isChannelAvailable(channel: PhoneChannel): Boolean = channels.containsKey(channel)

    /** Max retries for a specific channel */
    fun maxRetries(channel: PhoneChannel): Int? = channels[channel]?.maxRetries

    companion object {
        /**
         * Keys that PhoneChannel.from doesn't recognise are dropped, and a null map becomes empty.
         * Keys that differ only in case, like "SMS" and "sms", collapse into one entry, and toMap
         * keeps the later one.
         */
        fun from(raw: PhoneCountryChannelsRaw): PhoneCountryChannels = PhoneCountryChannels(
            name = raw.name,
            channels = raw.channels?.mapNotNull { (key, value) ->
                PhoneChannel.from(key)?.let { channel ->
                    channel to PhoneChannelInfo.from(value)
                }
            }?.toMap() ?: emptyMap(),
        )
    }
}
