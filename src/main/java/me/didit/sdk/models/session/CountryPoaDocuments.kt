package me.didit.sdk.models.session

/** Proof of address documents resolved for country */
data class CountryPoaDocuments(
    val utilityBill: PoaDocumentDetails?,
    val bankStatement: PoaDocumentDetails?,
    val governmentDocument: PoaDocumentDetails?,
    val otherPoaDocument: PoaDocumentDetails?,
    val subtypesConfig: Map<String, PoaSubtypeConfig>,
) {
    /** Get details for a specific document type */
    private fun details(type: POADocumentType): PoaDocumentDetails? = when (type) {
        // The when has no else branch, so adding a POADocumentType constant fails to compile until
        // it is mapped here. A null entry makes that type disabled with no age limit.
        POADocumentType.UTILITY_BILL -> utilityBill
        POADocumentType.BANK_STATEMENT -> bankStatement
        POADocumentType.GOVERNMENT_ISSUED_DOCUMENT -> governmentDocument
        POADocumentType.OTHER_POA_DOCUMENT -> otherPoaDocument
    }

    /** Check if document type is enabled */
    fun isEnabled(type: POADocumentType): Boolean = details(type)?.enabled ?: false

    /** Max age in months for document type */
    fun ageMonths(type: POADocumentType): Int? = details(type)?.ageMonths

    /** Get list of enabled document types */
    fun enabledDocumentTypes(): List<POADocumentType> =
        POADocumentType.entries.filter { isEnabled(it) }

    companion object {
        /** Create from raw response */
        fun from(raw: CountryPoaDocumentsRaw): CountryPoaDocuments {
            // A missing document_subtypes_config becomes an empty map, so callers never see null.
            // Each subtype keeps its original key and copies only enabled and maxAgeMonths.
            return CountryPoaDocuments(
                utilityBill = PoaDocumentDetails.from(raw.utilityBill),
                bankStatement = PoaDocumentDetails.from(raw.bankStatement),
                governmentDocument = PoaDocumentDetails.from(raw.governmentDocument),
                otherPoaDocument = PoaDocumentDetails.from(raw.otherPoaDocument),
                subtypesConfig = (raw.documentSubtypesConfig ?: emptyMap()).mapValues { (_, value) ->
                    PoaSubtypeConfig(enabled = value.enabled, maxAgeMonths = value.maxAgeMonths)
                },
            )
        }
    }
}
