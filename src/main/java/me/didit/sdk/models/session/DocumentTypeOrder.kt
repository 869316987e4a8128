package me.didit.sdk.models.session

import me.didit.sdk.models.DocumentType

/**
 * Country-specific order for document options; decides which choices
 * appear first.
 */
internal object DocumentTypeOrder {

    private val defaultOrder = listOf(
        DocumentType.ID_CARD,
        DocumentType.PASSPORT,
        DocumentType.DRIVERS_LICENSE,
        DocumentType.RESIDENCE_PERMIT,
        DocumentType.HEALTH_INSURANCE_CARD,
        DocumentType.TAX_CARD,
        DocumentType.SOCIAL_SECURITY_CARD
    )

    private val countryOverrides = mapOf(
        "AUS" to listOf(
            DocumentType.DRIVERS_LICENSE,
            DocumentType.PASSPORT,
            DocumentType.ID_CARD
        ),
        "NZL" to listOf(
            DocumentType.DRIVERS_LICENSE,
            DocumentType.PASSPORT,
            DocumentType.ID_CARD
        )
    )

    /** Reorder [defaultOrder] for a known country, or keep it for missing/unknown values. */
    fun forCountry(countryCode: String?): List<DocumentType> {
        // Country lookup is case-insensitive; null or unlisted codes keep the default order.
        val override = countryOverrides[countryCode?.uppercase()]
            ?: return defaultOrder
        // Override types lead, then remaining defaults keep their order; AUS gives
        // DRIVERS_LICENSE, PASSPORT, ID_CARD, RESIDENCE_PERMIT, ...
        return override + defaultOrder.filterNot(override::contains)
    }
}
