/*
 * Holds a URL and a function that extracts a country, or null, from a data string.
 */
package me.didit.sdk.core.utils

internal data class GeoAPIConfig(
    val url: String,
    val extractCountry: (data: String) -> String?
)
