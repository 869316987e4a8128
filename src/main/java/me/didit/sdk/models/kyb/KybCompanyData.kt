package me.didit.sdk.models.kyb

import com.google.gson.annotations.SerializedName

/** Details of a company. */
data class KybCompanyData(
    @SerializedName("company_name") val companyName: String,
    @SerializedName("registration_number") val registrationNumber: String? = null,
    @SerializedName("country_code") val countryCode: String,
    @SerializedName("region") val region: String? = null,
    @SerializedName("incorporation_date") val incorporationDate: String? = null,
    @SerializedName("tax_number") val taxNumber: String? = null,
    @SerializedName("legal_address") val legalAddress: String? = null,
    @SerializedName("company_type") val companyType: String? = null,
    @SerializedName("alternative_names") val alternativeNames: String? = null,
    @SerializedName("nature_of_business") val natureOfBusiness: String? = null,
    @SerializedName("registered_capital_amount") val registeredCapitalAmount: Double? = null,
    @SerializedName("registered_capital_currency") val registeredCapitalCurrency: String? = null,
    @SerializedName("website") val website: String? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("phone") val phone: String? = null,
    @SerializedName("legal_entity_identifier") val legalEntityIdentifier: String? = null,
    @SerializedName("location_of_registration") val locationOfRegistration: String? = null,
    @SerializedName("control_scheme") val controlScheme: String? = null
)
