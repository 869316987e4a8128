/*
 * Gson binds JSON strings to entries through SerializedName, while from maps a string read
 * elsewhere.
 */
package me.didit.sdk.models.session

import com.google.gson.annotations.SerializedName

/** Liveness verification method types */
enum class LivenessMethod(val value: String) {
    @SerializedName("ACTIVE_3D")
    ACTIVE_3D("ACTIVE_3D"),

    @SerializedName("FLASHING")
    FLASHING("FLASHING"),

    @SerializedName("PASSIVE")
    PASSIVE("PASSIVE");

    companion object {
        /**
         * Compares ignoring case, so "passive" yields PASSIVE, and no match yields null.
         */
        fun from(value: String): LivenessMethod? {
            return entries.find { it.value.equals(value, ignoreCase = true) }
        }
    }
}
