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
            // Tries the requested language, then English, then the first entry. Numbers and
            // booleans give null.
            obj.get(language)?.asString?.let { return it }
            obj.get("en")?.asString?.let { return it }
            obj.entrySet().firstOrNull()?.value?.asString?.let { return it }
        }

        return null
    }
}
