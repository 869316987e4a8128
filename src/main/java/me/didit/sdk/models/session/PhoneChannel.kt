/*
 * Lists the phone verification channels, each with the string used on the wire, a display label,
 * and an icon colour and name picked per constant by exhaustive when expressions. from turns a raw
 * string back into a constant.
 */
package me.didit.sdk.models.session

import com.google.gson.annotations.SerializedName

enum class PhoneChannel(val value: String, val displayName: String) {
    /**
     * Gson reads and writes the same lowercase string held in value, so parsed JSON and from
     * agree.
     */
    @SerializedName("sms")
    SMS(value = "sms", displayName = "SMS"),

    @SerializedName("whatsapp")
    WHATSAPP(value = "whatsapp", displayName = "WhatsApp"),

    @SerializedName("telegram")
    TELEGRAM(value = "telegram", displayName = "Telegram"),

    @SerializedName("viber")
    VIBER(value = "viber", displayName = "Viber");

    /** Icon color hex */
    val iconColor: String
        get() = when (this) {
            SMS -> "#9DA1A1"
            WHATSAPP -> "#075E54"
            TELEGRAM -> "#0088cc"
            VIBER -> "#7360F2"
        }

    /** Icon name for the channel */
    val iconName: String
        get() = when (this) {
            SMS -> "messages"
            WHATSAPP -> "whatsapp"
            TELEGRAM -> "telegram"
            VIBER -> "viber"
        }

    /** Whether this channel uses a custom icon */
    val usesCustomIcon: Boolean get() = true

    companion object {
        /**
         * Compares against value ignoring case, so "SMS" and "sms" both give SMS; an unknown
         * string returns null instead of throwing.
         */
        fun from(value: String): PhoneChannel? =
            entries.firstOrNull { it.value.equals(value, ignoreCase = true) }
    }
}
