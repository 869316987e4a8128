/*
 * Lists the languages the SDK offers, each with a lookup code, a display name in its own script,
 * and an Android resource code that differs only for Hebrew. fromCode and fromDeviceLocale both
 * pass input through normalizeLanguageCode, which rewrites alternate codes and turns underscores
 * into hyphens, then match case-insensitively against code. fromDeviceLocale tries language plus
 * country before language alone, and falls back to English.
 */
package me.didit.sdk.core.localization

import java.util.Locale

/**
 * Supported languages in the SDK
 */
enum class SupportedLanguage(
    val code: String,
    val displayName: String,
    /** Code used for Android resources; defaults to [code]. */
    val androidResourceCode: String = code,
) {
    ENGLISH("en", "English"),
    ALBANIAN("sq", "Shqip"),
    ARABIC("ar", "العربية"),
    BULGARIAN("bg", "Български"),
    BENGALI("bn", "বাংলা"),
    BOSNIAN("bs", "Bosanski"),
    CATALAN("ca", "Català"),
    MONTENEGRIN("sr-ME", "Crnogorski"),
    CZECH("cs", "Čeština"),
    DANISH("da", "Dansk"),
    GERMAN("de", "Deutsch"),
    GREEK("el", "Ελληνικά"),
    SPANISH("es", "Español"),
    ESTONIAN("et", "Eesti"),
    PERSIAN("fa", "فارسی"),
    FINNISH("fi", "Suomi"),
    FRENCH("fr", "Français"),
    /**
     * The resource code "iw" differs from the lookup code "he"; fromCode still reaches HEBREW from
     * "iw" through normalizeLanguageCode.
     */
    HEBREW("he", "עברית", "iw"),
    HINDI("hi", "हिन्दी"),
    CROATIAN("hr", "Hrvatski"),
    HUNGARIAN("hu", "Magyar"),
    ARMENIAN("hy", "Հայերեն"),
    INDONESIAN("id", "Bahasa Indonesia"),
    ITALIAN("it", "Italiano"),
    JAPANESE("ja", "日本語"),
    GEORGIAN("ka", "ქართული"),
    KAZAKH("kk", "Қазақша"),
    KOREAN("ko", "한국어"),
    KYRGYZ("ky", "Кыргызча"),
    LITHUANIAN("lt", "Lietuvių"),
    LATVIAN("lv", "Latviešu"),
    MACEDONIAN("mk", "Македонски"),
    MONGOLIAN("mn", "Монгол"),
    MALAY("ms", "Bahasa Melayu"),
    DUTCH("nl", "Nederlands"),
    NORWEGIAN("no", "Norsk"),
    POLISH("pl", "Polski"),
    PORTUGUESE("pt", "Português"),
    PORTUGUESE_BRAZIL("pt-BR", "Português (Brasil)"),
    ROMANIAN("ro", "Română"),
    RUSSIAN("ru", "Русский"),
    SLOVAK("sk", "Slovenčina"),
    SLOVENIAN("sl", "Slovenščina"),
    SOMALI("so", "Soomaali"),
    SERBIAN("sr", "Српски"),
    SWEDISH("sv", "Svenska"),
    THAI("th", "ไทย"),
    TURKISH("tr", "Türkçe"),
    UKRAINIAN("uk", "Українська"),
    UZBEK("uz", "Oʻzbek"),
    VIETNAMESE("vi", "Tiếng Việt"),
    CHINESE("zh", "中文"),
    CHINESE_SIMPLIFIED("zh-CN", "简体中文"),
    CHINESE_TRADITIONAL("zh-TW", "繁體中文");

    /** True when this language reads right-to-left. */
    val isRtl: Boolean
        get() = this == ARABIC || this == PERSIAN || this == HEBREW

    companion object {
        fun fromCode(code: String): SupportedLanguage? {
            val normalized = normalizeLanguageCode(code)
            // Case is ignored, so "PT-br" finds PORTUGUESE_BRAZIL; an unmatched code such as "xx"
            // yields null.
            return entries.find { it.code.equals(normalized, ignoreCase = true) }
        }

        private fun normalizeLanguageCode(code: String): String {
            // Only whole-string matches are rewritten, so "cnr" lands on MONTENEGRIN but "cnr_ME"
            // does not.
            if (code.equals("cnr", ignoreCase = true)) return "sr-ME"
            if (code.equals("iw", ignoreCase = true)) return "he"
            if (code.equals("in", ignoreCase = true)) return "id"
            // Only underscores change, so "zh_TW" becomes "zh-TW" and matches CHINESE_TRADITIONAL.
            return code.replace("_", "-")
        }

        /**
         * Language from the device locale, falling back to English.
         */
        fun fromDeviceLocale(): SupportedLanguage {
            val locale = Locale.getDefault()
            // Normalizing before building the full code lets a device language reported as "iw" or
            // "in" still form "he-IL" or "id-ID".
            val languageCode = normalizeLanguageCode(locale.language)

            // Try full locale first (e.g., "zh-CN", "pt-BR")
            val countryCode = locale.country
            if (countryCode.isNotEmpty()) {
                // For language "zh" and country "CN" this builds "zh-CN", which matches
                // CHINESE_SIMPLIFIED before plain CHINESE is tried.
                val fullCode = "$languageCode-$countryCode"
                val withCountry = fromCode(fullCode)
                if (withCountry != null) return withCountry
            }

            // Fall back to language-only code (e.g., "ru", "sq")
            val languageOnly = fromCode(languageCode)
            if (languageOnly != null) return languageOnly

            return ENGLISH
        }

        /** Default language. */
        val default: SupportedLanguage = ENGLISH
    }
}
