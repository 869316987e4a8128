/*
 * Gson target for the settings, where enabled arrives as an integer and age_months may be missing.
 */
package me.didit.sdk.models.session

import com.google.gson.annotations.SerializedName

data class PoaDocumentDetailsRaw(
    @SerializedName("enabled") val enabled: Int = 0,
    @SerializedName("age_months") val ageMonths: Int? = null,
)
