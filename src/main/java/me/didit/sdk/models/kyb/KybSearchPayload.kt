package me.didit.sdk.models.kyb

import com.google.gson.annotations.SerializedName

/**
 * Body of POST /v1/kyb/search/. Gson leaves null fields out, so a search by name alone sends no
 * registration_number key.
 */
data class KybSearchPayload(
    @SerializedName("country_code")
    val countryCode: String,
    @SerializedName("company_name")
    val companyName: String? = null,
    @SerializedName("registration_number")
    val registrationNumber: String? = null
)
