/*
 * Holds per-country POA document settings and answers lookups by country code, upper-casing the
 * given code first, so only keys stored in upper case ever match. The single-country and
 * single-option properties all derive from allowedCountryCodes(), which counts only countries with
 * at least one enabled document type.
 */
package me.didit.sdk.models.session

/**
 * Allowed POA document configuration.
 *
 * Map of country code -> CountryPoaDocuments. Country codes are looked up in upper case.
 */
data class PoaDocumentsAllowed(
    val countries: Map<String, CountryPoaDocuments>,
) {
    fun documents(countryCode: String): CountryPoaDocuments? =
        countries[countryCode.uppercase()]

    /**
     * An unknown country gives false rather than null.
     */
    fun isDocumentEnabled(type: POADocumentType, countryCode: String): Boolean =
        countries[countryCode.uppercase()]?.isEnabled(type) ?: false

    fun enabledDocuments(countryCode: String): List<POADocumentType> =
        countries[countryCode.uppercase()]?.enabledDocumentTypes().orEmpty()

    /**
     * Countries with no enabled type are dropped, and the remaining keys keep the map's iteration
     * order.
     */
    fun allowedCountryCodes(): List<String> =
        countries.filter { it.value.enabledDocumentTypes().isNotEmpty() }.keys.toList()

    fun ageMonths(type: POADocumentType, countryCode: String): Int? =
        countries[countryCode.uppercase()]?.ageMonths(type)

    fun subtypesConfig(countryCode: String): Map<String, PoaSubtypeConfig> =
        countries[countryCode.uppercase()]?.subtypesConfig.orEmpty()

    val countryCount: Int get() = allowedCountryCodes().size
    val isSingleCountry: Boolean get() = countryCount == 1

    val isSingleOption: Boolean
        get() {
            val codes = allowedCountryCodes()
            // Exactly one qualifying country and exactly one enabled type are needed, so one
            // country with two enabled types gives false.
            if (codes.size != 1) return false
            return enabledDocuments(codes.single()).size == 1
        }

    val singleCountryCode: String?
        get() {
            val codes = allowedCountryCodes()
            return if (codes.size == 1) codes.firstOrNull() else null
        }

    val singleOptionData: Pair<String, POADocumentType>?
        get() {
            // Each getter here recomputes allowedCountryCodes(), so reading this value filters the
            // map several times.
            if (!isSingleOption) return null
            val code = singleCountryCode ?: return null
            val docType = enabledDocuments(code).firstOrNull() ?: return null
            return code to docType
        }

    companion object {
        fun from(raw: Map<String, CountryPoaDocumentsRaw>?): PoaDocumentsAllowed? {
            // Null or empty input gives null rather than an empty configuration, so callers can
            // treat absence and emptiness alike.
            if (raw.isNullOrEmpty()) return null
            return PoaDocumentsAllowed(
                countries = raw.mapValues { CountryPoaDocuments.from(it.value) },
            )
        }
    }
}
