/*
 * Lists the supported identity document kinds, each with an English display name, a short code and
 * an API string, and maps each kind to a string resource and a drawable icon. User-facing names
 * come from displayName(countryCode, context), which builds a key from the alpha-3 code and the
 * enum name and looks it up in the companion's override map of country-specific string resources.
 * When there is no match, it falls back to the English constructor name. The companion's
 * fromApiString turns incoming text back into a constant by trying the display name, then the
 * code, then the API string, while the strict and code-only lookups each check a single field.
 */
package me.didit.sdk.models

import android.content.Context
import android.util.Log
import me.didit.sdk.R
import me.didit.sdk.core.utils.SdkLogger

/**
 * Each of the three strings is matched case-insensitively by the companion lookups, so if two
 * constants shared a value in one field, find would return whichever is declared first.
 */
enum class DocumentType(
    val displayName: String,
    val code: String,
    val apiString: String
) {
    PASSPORT("Passport", "P", "PASSPORT"),
    ID_CARD("Identity Card", "ID", "ID_CARD"),
    DRIVERS_LICENSE("Driver's License", "DL", "DRIVERS_LICENSE"),
    RESIDENCE_PERMIT("Residence Permit", "RP", "RESIDENCE_PERMIT"),
    HEALTH_INSURANCE_CARD("Health Insurance Card", "HIC", "HEALTH_INSURANCE_CARD"),
    TAX_CARD("Tax Card", "TC", "TAX_CARD"),
    SOCIAL_SECURITY_CARD("Social Security Card", "SSC", "SOCIAL_SECURITY_CARD");

    /**
     * Get the localized display name for this document type, with optional country override.
     *
     * @param countryCode ISO 3166-1 alpha-3 country code (e.g. "USA")
     * @param context Context for string resource lookup (optional, uses fallback if null)
     * @return Localized display name
     */
    fun displayName(countryCode: String?, context: Context? = null): String {
        // A null or empty country code skips the override lookup and returns the English
        // constructor value, not the localized resource from stringResId.
        if (countryCode.isNullOrEmpty()) return displayName

        val upperCountryCode = countryCode.uppercase()
        // The key combines the upper-cased country code with the enum constant name, so "bra" with
        // ID_CARD gives "BRA_ID_CARD" and matches countryOverrides. An alpha-2 code such as "BR"
        // gives "BR_ID_CARD", which matches nothing.
        val overrideKey = "${upperCountryCode}_${name}"

        // Check for country-specific override
        countryOverrides[overrideKey]?.let { resId ->
            if (context != null) {
                // An override is returned only when a context is supplied. Without a context, the
                // English fallback below is used even when an override key exists.
                return context.getString(resId)
            }
        }

        // Every case without an override ends here, e.g. PASSPORT with "ESP" returns "Passport",
        // because ESP only has an ID_CARD override.
        return displayName
    }

    /**
     * Get the resource ID for this document type's localized name
     */
    val stringResId: Int
        get() = when (this) {
            // This when is exhaustive over all constants, so adding a constant needs a branch here
            // and another in getIconResId.
            PASSPORT -> R.string.document_type_passport
            ID_CARD -> R.string.document_type_id_card
            DRIVERS_LICENSE -> R.string.document_type_drivers_license
            RESIDENCE_PERMIT -> R.string.document_type_residence_permit
            HEALTH_INSURANCE_CARD -> R.string.document_type_health_insurance_card
            TAX_CARD -> R.string.document_type_tax_card
            SOCIAL_SECURITY_CARD -> R.string.document_type_social_security_card
        }

    fun getIconResId(): Int {
        return when (this) {
            PASSPORT -> R.drawable.ic_document_passport
            ID_CARD -> R.drawable.ic_document_id_card
            DRIVERS_LICENSE -> R.drawable.ic_document_driving_license
            RESIDENCE_PERMIT -> R.drawable.ic_document_residence_permit
            HEALTH_INSURANCE_CARD -> R.drawable.ic_document_health_insurance
            TAX_CARD -> R.drawable.ic_document_tax_card
            SOCIAL_SECURITY_CARD -> R.drawable.ic_document_tax_card // Reuses the tax card icon
        }
    }

    /**
     * Every type except PASSPORT counts as two-sided, so any new constant requires a back scan
     * unless this check changes.
     */
    val requiresBackScan: Boolean
        get() = this != PASSPORT

    /**
     * countryOverrides keys must follow the "{alpha-3}_{enum name}" pattern that displayName
     * builds; a key with a misspelled enum name is never matched.
     */
    companion object {
        // String resource override mapping: "{COUNTRY_CODE}_{DOCUMENT_TYPE}": resId
        private val countryOverrides: Map<String, Int> = mapOf(
            "ARE_ID_CARD" to R.string.document_type_are_id_card,
            "ARG_ID_CARD" to R.string.document_type_arg_id_card,
            "BLZ_ID_CARD" to R.string.document_type_blz_id_card,
            "BOL_ID_CARD" to R.string.document_type_bol_id_card,
            "BRA_ID_CARD" to R.string.document_type_bra_id_card,
            "CHL_ID_CARD" to R.string.document_type_chl_id_card,
            "COL_ID_CARD" to R.string.document_type_col_id_card,
            "CRI_ID_CARD" to R.string.document_type_cri_id_card,
            "CUB_ID_CARD" to R.string.document_type_cub_id_card,
            "DOM_ID_CARD" to R.string.document_type_dom_id_card,
            "ECU_ID_CARD" to R.string.document_type_ecu_id_card,
            "ESP_ID_CARD" to R.string.document_type_esp_id_card,
            "GTM_ID_CARD" to R.string.document_type_gtm_id_card,
            "HND_ID_CARD" to R.string.document_type_hnd_id_card,
            "HTI_ID_CARD" to R.string.document_type_hti_id_card,
            "IND_ID_CARD" to R.string.document_type_ind_id_card,
            "IDN_ID_CARD" to R.string.document_type_idn_id_card,
            "ITA_ID_CARD" to R.string.document_type_ita_id_card,
            "MEX_ID_CARD" to R.string.document_type_mex_id_card,
            "NIC_ID_CARD" to R.string.document_type_nic_id_card,
            "PAN_ID_CARD" to R.string.document_type_pan_id_card,
            "PER_ID_CARD" to R.string.document_type_per_id_card,
            "PHL_ID_CARD" to R.string.document_type_phl_id_card,
            "POL_ID_CARD" to R.string.document_type_pol_id_card,
            "PRT_ID_CARD" to R.string.document_type_prt_id_card,
            "PRY_ID_CARD" to R.string.document_type_pry_id_card,
            "RUS_ID_CARD" to R.string.document_type_rus_id_card,
            "SGP_ID_CARD" to R.string.document_type_sgp_id_card,
            "SLV_ID_CARD" to R.string.document_type_slv_id_card,
            "TUR_ID_CARD" to R.string.document_type_tur_id_card,
            "URY_ID_CARD" to R.string.document_type_ury_id_card,
            "VEN_ID_CARD" to R.string.document_type_ven_id_card,
            "VNM_ID_CARD" to R.string.document_type_vnm_id_card,

            "ARE_RESIDENCE_PERMIT" to R.string.document_type_are_residence_permit,
            "BOL_RESIDENCE_PERMIT" to R.string.document_type_bol_residence_permit,
            "BRA_RESIDENCE_PERMIT" to R.string.document_type_bra_residence_permit,
            "CHL_RESIDENCE_PERMIT" to R.string.document_type_chl_residence_permit,
            "COL_RESIDENCE_PERMIT" to R.string.document_type_col_residence_permit,
            "CRI_RESIDENCE_PERMIT" to R.string.document_type_cri_residence_permit,
            "CUB_RESIDENCE_PERMIT" to R.string.document_type_cub_residence_permit,
            "DOM_RESIDENCE_PERMIT" to R.string.document_type_dom_residence_permit,
            "ECU_RESIDENCE_PERMIT" to R.string.document_type_ecu_residence_permit,
            "GTM_RESIDENCE_PERMIT" to R.string.document_type_gtm_residence_permit,
            "HND_RESIDENCE_PERMIT" to R.string.document_type_hnd_residence_permit,
            "MEX_RESIDENCE_PERMIT" to R.string.document_type_mex_residence_permit,
            "NIC_RESIDENCE_PERMIT" to R.string.document_type_nic_residence_permit,
            "PAN_RESIDENCE_PERMIT" to R.string.document_type_pan_residence_permit,
            "PER_RESIDENCE_PERMIT" to R.string.document_type_per_residence_permit,
            "PRY_RESIDENCE_PERMIT" to R.string.document_type_pry_residence_permit,
            "SLV_RESIDENCE_PERMIT" to R.string.document_type_slv_residence_permit,
            "VEN_RESIDENCE_PERMIT" to R.string.document_type_ven_residence_permit,

            "BRA_DRIVERS_LICENSE" to R.string.document_type_bra_drivers_license,
            "CUB_DRIVERS_LICENSE" to R.string.document_type_cub_drivers_license,
            "MEX_DRIVERS_LICENSE" to R.string.document_type_mex_drivers_license,

            "RUS_PASSPORT" to R.string.document_type_rus_passport
        )

        /**
         * The order of checks matters: display name first, then short code, then API string, each
         * ignoring case. For example, "dl" matches DRIVERS_LICENSE by its code and "id_card"
         * matches ID_CARD by its API string. An unknown value returns null, with a warning logged
         * only when SdkLogger reports logging as enabled.
         */
        fun fromApiString(value: String): DocumentType? {
            entries.find { it.displayName.equals(value, ignoreCase = true) }?.let { return it }
            entries.find { it.code.equals(value, ignoreCase = true) }?.let { return it }
            entries.find { it.apiString.equals(value, ignoreCase = true) }?.let { return it }

            if (SdkLogger.isEnabled()) {
                Log.w("DiditSDK", "Unknown document type: $value")
            }
            return null
        }

        /**
         * Only the API string is compared, so "P" or "Passport" return null here even though
         * fromApiString accepts them; nothing is logged on a miss.
         */
        fun fromApiStringStrict(apiString: String): DocumentType? {
            return entries.find { it.apiString.equals(apiString, ignoreCase = true) }
        }

        // Helper to find by Code ("P", "DL")
        fun fromCode(code: String): DocumentType? {
            // An unknown code returns null without logging, and matching ignores case, e.g. "hic"
            // finds HEALTH_INSURANCE_CARD.
            return entries.find { it.code.equals(code, ignoreCase = true) }
        }
    }
}
