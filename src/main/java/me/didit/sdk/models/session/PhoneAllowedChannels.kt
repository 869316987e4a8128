package me.didit.sdk.models.session

/** Country-based channel restrictions for phone verification */
data class PhoneAllowedChannels(
    val countries: Map<String, PhoneCountryChannels>,
) {
    /** Country codes that have channel restrictions */
    fun allowedCountryCodes(): List<String> = countries.keys.toList()

    /** Number of countries with restrictions */
    val countryCount: Int get() = countries.size

    /** Check if a country has channel restrictions defined */
    fun isCountryAllowed(countryCode: String): Boolean {
        // Lookups uppercase the argument, so map keys must already be uppercase. Lowercase keys
        // from the raw map would never match.
        return countries.containsKey(countryCode.uppercase())
    }

    /** Available channels for a given country (null means SMS only by default) */
    fun channels(countryCode: String): List<PhoneChannel> {
        return countries[countryCode.uppercase()]?.availableChannels ?: listOf(PhoneChannel.SMS)
    }

    /** Whether a country has restricted channels */
    val hasCountryRestrictions: Boolean get() = countries.isNotEmpty()

    /** Get the default channel for a given country */
    fun defaultChannel(countryCode: String): PhoneChannel {
        // WhatsApp wins over SMS when both are offered, and an unlisted country yields SMS.
        val channelList = channels(countryCode)
        if (channelList.contains(PhoneChannel.WHATSAPP)) return PhoneChannel.WHATSAPP
        if (channelList.contains(PhoneChannel.SMS)) return PhoneChannel.SMS
        return channelList.firstOrNull() ?: PhoneChannel.SMS
    }

    /** Get channel info for a specific country */
    fun countryChannels(countryCode: String): PhoneCountryChannels? {
        return countries[countryCode.uppercase()]
    }

    companion object {
        fun from(raw: Map<String, PhoneCountryChannelsRaw>?): PhoneAllowedChannels? {
            // An empty map becomes null, so instances built here always have at least one country
            // and hasCountryRestrictions is true.
            if (raw == null || raw.isEmpty()) return null
            return PhoneAllowedChannels(
                countries = raw.mapValues { PhoneCountryChannels.from(it.value) },
            )
        }
    }
}
