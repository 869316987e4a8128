package me.didit.sdk.features.kyb

import java.util.Locale

/** True for the United States, whose registry search also needs a state. */
fun isUSCountry(alpha2: String?): Boolean = alpha2.equals("US", ignoreCase = true)

/**
 * Search country code sent to the registry search: the alpha-2 code, with the state appended for
 * the US ("US" and "CA" give "US-CA"). A blank state, or any other country, gives the code alone.
 */
fun buildSearchCountryCode(alpha2: String, stateCode: String?): String =
    if (isUSCountry(alpha2) && !stateCode.isNullOrBlank()) {
        "${alpha2.uppercase(Locale.ROOT)}-${stateCode.trim().uppercase(Locale.ROOT)}"
    } else {
        alpha2
    }

/**
 * Splits a search country code into its uppercase country part and its state part: "us-ca" gives
 * ("US", "CA"), "ES" gives ("ES", ""), and null or blank gives ("", "").
 */
fun splitSearchCountryCode(code: String?): Pair<String, String> {
    val trimmed = code?.trim().orEmpty()
    if (trimmed.isEmpty()) return "" to ""
    val country = trimmed.substringBefore('-').uppercase(Locale.ROOT)
    val state = if ('-' in trimmed) trimmed.substringAfter('-').uppercase(Locale.ROOT) else ""
    return country to state
}
