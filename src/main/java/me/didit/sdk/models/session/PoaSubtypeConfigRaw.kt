package me.didit.sdk.models.session

import com.google.gson.annotations.SerializedName

/**
 * Raw config for a POA document subtype (maps to API JSON).
 *
 * Example:
 *   { "enabled": true, "max_age_months": 3 }
 */
data class PoaSubtypeConfigRaw(
    @SerializedName("enabled") val enabled: Boolean = false,
    @SerializedName("max_age_months") val maxAgeMonths: Int? = null,
)
