package me.didit.sdk.models.kyb

import com.google.gson.annotations.SerializedName

/**
 * Result of POST /v1/kyb/select/: the registry record of the chosen company. Every field has a
 * default, so Gson uses the no-argument constructor and absent keys keep these defaults.
 */
data class KybCheckResponse(
    @SerializedName("company_name") val companyName: String? = null,
    @SerializedName("alternative_names") val alternativeNames: String? = null,
    @SerializedName("registration_number") val registrationNumber: String? = null,
    @SerializedName("tax_number") val taxNumber: String? = null,
    @SerializedName("country_code") val countryCode: String? = null,
    @SerializedName("region") val region: String? = null,
    @SerializedName("company_type") val companyType: String? = null,
    @SerializedName("incorporation_date") val incorporationDate: String? = null,
    @SerializedName("legal_entity_identifier") val legalEntityIdentifier: String? = null,
    @SerializedName("location_of_registration") val locationOfRegistration: String? = null,
    @SerializedName("registered_address") val registeredAddress: String? = null,
    @SerializedName("nature_of_business") val natureOfBusiness: String? = null,
    @SerializedName("website") val website: String? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("phone") val phone: String? = null,
    @SerializedName("registry_data") val registryData: KybRegistryData? = null,
    @SerializedName("officers") val officers: List<KybOfficer> = emptyList(),
    @SerializedName("beneficial_owners") val beneficialOwners: List<KybBeneficialOwner> = emptyList()
)

/** Raw registry values; the incorporation date here is used when the top-level one is missing. */
data class KybRegistryData(
    @SerializedName("incorporation_date") val incorporationDate: String? = null
)

/** A company officer (director, secretary, …) from the registry. */
data class KybOfficer(
    @SerializedName("is_active") val isActive: Boolean = true,
    @SerializedName("name") val name: String = "",
    @SerializedName("role") val role: String? = null,
    @SerializedName("designation") val designation: String? = null,
    @SerializedName("nationality") val nationality: String? = null
)

/** A beneficial owner from the registry: a person or a company. */
data class KybBeneficialOwner(
    @SerializedName("is_active") val isActive: Boolean = true,
    @SerializedName("entity_type") val entityType: String? = null,
    @SerializedName("name") val name: String = "",
    @SerializedName("first_name") val firstName: String = "",
    @SerializedName("last_name") val lastName: String = "",
    @SerializedName("effective_ownership_percent") val effectiveOwnershipPercent: Double? = null,
    @SerializedName("roles") val roles: List<String> = emptyList(),
    @SerializedName("email") val email: String? = null
)
