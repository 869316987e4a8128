/*
 * Turns a JSON text value, either a plain string or an object keyed by language, into one string.
 */
package me.didit.sdk.models.session

import com.google.gson.JsonElement

internal object LocalizedStringResolver {
    fun resolve(element: JsonElement?, language: String = "en"): String? {
        if (element == null || element.isJsonNull) return null

        // Plain string
        if (element.isJsonPrimitive && element.asJsonPrimitive.isString) {
            return element.asString
        }

        // Localized dict
        if (element.isJsonObject) {
            val obj = element.asJsonObject
            // Tries the requested language, then "en", then the first entry, skipping non-string
            // values, so {"fr":"Oui"} with "de" gives "Oui".
            obj.get(language)?.stringOrNull()?.let { return it }
            obj.get("en")?.stringOrNull()?.let { return it }
            obj.entrySet().firstOrNull()?.value?.stringOrNull()?.let { return it }
        }

        // Numbers, booleans, arrays and objects without a string value give null.
        return null
    }

    private fun JsonElement.stringOrNull(): String? =
        if (isJsonPrimitive && asJsonPrimitive.isString) asString else null
}
