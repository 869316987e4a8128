/*
 * Lists proof-of-address document kinds, each with its wire value, an English label and computed
 * lookups for a localized string resource, an icon name and a drawable resource. The when blocks
 * are exhaustive, so adding an entry fails compilation until every lookup covers it.
 */
package me.didit.sdk.models.session

import com.google.gson.annotations.SerializedName
import me.didit.sdk.R as AppResources

/** Proof of Address document types */
enum class POADocumentType(val value: String, val displayName: String) {
    @SerializedName("UTILITY_BILL")
    UTILITY_BILL("UTILITY_BILL", "Utility Bill"),

    @SerializedName("BANK_STATEMENT")
    BANK_STATEMENT("BANK_STATEMENT", "Bank Statement"),

    @SerializedName("GOVERNMENT_ISSUED_DOCUMENT")
    GOVERNMENT_ISSUED_DOCUMENT("GOVERNMENT_ISSUED_DOCUMENT", "Government Issued Document"),

    @SerializedName("OTHER_POA_DOCUMENT")
    OTHER_POA_DOCUMENT("OTHER_POA_DOCUMENT", "Other");

    /**
     * Resource id for the localized label, unlike the fixed English displayName.
     */
    val displayNameResId: Int get() = when (this) {
        UTILITY_BILL -> AppResources.string.poa_doc_utility_bill
        BANK_STATEMENT -> AppResources.string.poa_doc_bank_statement
        GOVERNMENT_ISSUED_DOCUMENT -> AppResources.string.poa_doc_government_document
        OTHER_POA_DOCUMENT -> AppResources.string.poa_doc_other
    }

    /**
     * Government-issued and other documents share the receipt-text icon, here and in iconResId.
     */
    val iconName: String
        get() = when (this) {
            UTILITY_BILL -> "house"
            BANK_STATEMENT -> "bank"
            GOVERNMENT_ISSUED_DOCUMENT -> "receipt-text"
            OTHER_POA_DOCUMENT -> "receipt-text"
        }

    val iconResId: Int get() = when (this) {
        UTILITY_BILL -> AppResources.drawable.ic_house
        BANK_STATEMENT -> AppResources.drawable.ic_bank
        GOVERNMENT_ISSUED_DOCUMENT -> AppResources.drawable.ic_receipt_text
        OTHER_POA_DOCUMENT -> AppResources.drawable.ic_receipt_text
    }

    companion object {
        /**
         * Case-insensitive match on value, and unknown strings give null.
         */
        fun from(value: String): POADocumentType? {
            return entries.find { it.value.equals(value, ignoreCase = true) }
        }
    }
}
