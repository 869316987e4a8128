/*
 * Request body whose company data, beneficiaries and locale all default to null, so any of them
 * can be left out.
 */
package me.didit.sdk.models.kyb

import com.google.gson.annotations.SerializedName

data class KybSubmitPayload(
    @SerializedName("company_data")
    val companyData: KybCompanyData? = null,
    @SerializedName("beneficiaries")
    val beneficiaries: List<KybBeneficiaryInput>? = null,
    @SerializedName("locale")
    val locale: String? = null
)
