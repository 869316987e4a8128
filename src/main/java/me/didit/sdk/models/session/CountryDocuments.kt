/*
 * Holds one country's document settings as seven nullable DocumentDetails, one per DocumentType.
 * The from factory builds it from the network model field by field. details and isEnabled map a
 * type to its field. enabledDocumentTypes takes the ordered type list from DocumentTypeOrder and
 * keeps only the enabled types.
 */
package me.didit.sdk.models.session

import me.didit.sdk.models.DocumentType

/**
 * 国家级文档类型信息。
 * 
 * 为每种 [DocumentType] 保存对应的 [DocumentDetails]，
 * 并提供 [details] 和 [enabledDocumentTypes] 等方法。
 */
data class CountryDocuments(
    val passport: DocumentDetails?,
    val driversLicense: DocumentDetails?,
    val idCard: DocumentDetails?,
    val residencePermit: DocumentDetails?,
    val healthInsuranceCard: DocumentDetails?,
    val taxCard: DocumentDetails?,
    val socialSecurityCard: DocumentDetails?
) {
    /**
     * 获取给定文档类型的细节。
     */
    fun details(type: DocumentType): DocumentDetails? = when (type) {
        // This when has no else branch, so it must cover every DocumentType; adding a type means
        // adding a branch here and in isEnabled.
        DocumentType.PASSPORT -> passport
        DocumentType.DRIVERS_LICENSE -> driversLicense
        DocumentType.ID_CARD -> idCard
        DocumentType.RESIDENCE_PERMIT -> residencePermit
        DocumentType.HEALTH_INSURANCE_CARD -> healthInsuranceCard
        DocumentType.TAX_CARD -> taxCard
        DocumentType.SOCIAL_SECURITY_CARD -> socialSecurityCard
    }

    /**
     * 返回此国家已启用的文档类型，
     * 按 [DocumentTypeOrder] 为该国家给出的顺序排列。
     */
    fun enabledDocumentTypes(countryCode: String? = null): List<DocumentType> {
        // filter keeps the order returned by forCountry, and a type left out of that list is never
        // returned, even if it is enabled.
        return DocumentTypeOrder.forCountry(countryCode)
            .filter { isEnabled(it) }
    }

    /**
     * 判断给定文档类型是否已启用。
     */
    fun isEnabled(type: DocumentType): Boolean = when (type) {
        // A null entry, or an enabled value other than true, counts as disabled.
        DocumentType.PASSPORT -> passport?.enabled == true
        DocumentType.DRIVERS_LICENSE -> driversLicense?.enabled == true
        DocumentType.ID_CARD -> idCard?.enabled == true
        DocumentType.RESIDENCE_PERMIT -> residencePermit?.enabled == true
        DocumentType.HEALTH_INSURANCE_CARD -> healthInsuranceCard?.enabled == true
        DocumentType.TAX_CARD -> taxCard?.enabled == true
        DocumentType.SOCIAL_SECURITY_CARD -> socialSecurityCard?.enabled == true
    }

    companion object {
        /**
         * Each raw field maps to the field of the same name.
         */
        fun from(raw: CountryDocumentsRaw): CountryDocuments {
            return CountryDocuments(
                passport = DocumentDetails.from(raw.passport),
                driversLicense = DocumentDetails.from(raw.driversLicense),
                idCard = DocumentDetails.from(raw.idCard),
                residencePermit = DocumentDetails.from(raw.residencePermit),
                healthInsuranceCard = DocumentDetails.from(raw.healthInsuranceCard),
                taxCard = DocumentDetails.from(raw.taxCard),
                socialSecurityCard = DocumentDetails.from(raw.socialSecurityCard)
            )
        }
    }
}
