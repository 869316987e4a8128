package me.didit.sdk.models

import me.didit.sdk.core.utils.CountryUtils
import java.text.Normalizer

/**
 * Country model for the SDK.
 * Represents a country with its ISO 3166-1 alpha-3 code and metadata.
 * Uses CountryUtils for country name and flag URL lookups.
 */
data class Country(
    val code: String, // ISO 3166-1 alpha-3 code (e.g., "USA")
    val alpha2Code: String // ISO 3166-1 alpha-2 code (e.g., "US")
) {
    /**
     * Get the full country name using CountryUtils
     */
    val name: String
        get() = CountryUtils.getCountryName(code)

    /**
     * Get the URL for the country's flag.
     */
    val flagUrl: String
        get() = CountryUtils.getFlagUrl(code)

    /**
     * Get the emoji flag for this country.
     */
    val flagEmoji: String
        get() = alpha2Code.uppercase().map { char ->
            // Regional Indicator Symbols: Unicode characters corresponding to letters A-Z
            // combined in pairs represent country codes.
            // Code points 1F1E6 (127462) to 1F1FF (127487) are sequential.
            // 127397 is (127462 - 65), ensuring we map 'A' to the RIS for 'A'.
            Character.toChars(char.code + 127397).let { String(it) }
        }.joinToString("")

    companion object {
        /**
         * Normalize text for accent-insensitive comparison
         * Removes diacritical marks (combining characters) from text
         */
        private fun String.normalize(): String {
            // NFD splits an accented letter into its base letter plus a combining mark, and the
            // regex then drops the marks, so "Perú" becomes "Peru" and "peru" can match it.
            val normalized = Normalizer.normalize(this, Normalizer.Form.NFD)
            val regex = "\\p{InCombiningDiacriticalMarks}+".toRegex()
            return normalized.replace(regex, "")
        }

        /**
         * Sample countries for development and testing
         */
        val sampleCountries = listOf(
            Country("USA", "US"),
            Country("GBR", "GB"),
            Country("DEU", "DE"),
            Country("FRA", "FR"),
            Country("ESP", "ES"),
            Country("ITA", "IT"),
            Country("JPN", "JP"),
            Country("BRA", "BR")
        )

        /**
         * Commonly used countries
         */
        val unitedStates = Country("USA", "US")
        val unitedKingdom = Country("GBR", "GB")
        val germany = Country("DEU", "DE")
        val france = Country("FRA", "FR")
        val spain = Country("ESP", "ES")

        /**
         * Create a Country from an ISO 3166-1 alpha-3 code.
         */
        fun from(alpha3: String): Country? {
            // Both the lookup and the stored codes are uppercased, so "usa" and "USA" yield equal
            // Country values; data-class equality is case-sensitive.
            val alpha3Upper = alpha3.uppercase()
            val alpha2 = CountryUtils.alpha3ToAlpha2(alpha3Upper) ?: return null
            return Country(code = alpha3Upper, alpha2Code = alpha2.uppercase())
        }

        /**
         * Create a list of Countries from a list of allowed ISO 3166-1 alpha-3 country codes.
         * Sorts the list by country name.
         */
        fun fromAllowedCodes(codes: List<String>): List<Country> {
            // Codes unknown to CountryUtils are silently dropped, and duplicates are kept. An
            // empty input gives an empty list.
            return codes
                .mapNotNull { from(it) }
                .sortedBy { it.name.lowercase() }
        }

        /**
         * Create a Country from an ISO 3166-1 alpha-2 code.
         */
        fun fromAlpha2(alpha2: String): Country? {
            val alpha2Upper = alpha2.uppercase()
            val alpha3 = CountryUtils.alpha2ToAlpha3(alpha2Upper) ?: return null
            return Country(code = alpha3.uppercase(), alpha2Code = alpha2Upper)
        }

        /**
         * Parse a country code that may be either alpha-2 or alpha-3 format.
         * Tries alpha-3 first, then falls back to alpha-2.
         */
        fun fromAny(code: String): Country? {
            // A string accepted by both lookups resolves as alpha-3, because that lookup runs
            // first.
            return from(code) ?: fromAlpha2(code)
        }

        /**
         * Search countries by name (supports accents), alpha-2 or alpha-3 code.
         */
        fun search(query: String, countries: List<Country>): List<Country> {
            // An empty query returns the input list unfiltered. A whitespace-only query is not
            // empty, so it still filters.
            if (query.isEmpty()) return countries

            // Normalize query for comparison (removes accents)
            val normalizedQuery = query.normalize().lowercase()

            // Matching is by substring on all three fields, so a single letter such as "u" matches
            // every code or name containing it.
            return countries.filter { country ->
                country.name.normalize().lowercase().contains(normalizedQuery) ||
                        country.code.lowercase().contains(normalizedQuery) ||
                        country.alpha2Code.lowercase().contains(normalizedQuery)
            }
        }
    }
}
