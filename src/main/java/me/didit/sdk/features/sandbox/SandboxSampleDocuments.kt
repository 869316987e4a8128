package me.didit.sdk.features.sandbox

import me.didit.sdk.R
import me.didit.sdk.models.DocumentType
import me.didit.sdk.models.session.DocumentsAllowed

/**
 * The sample ID documents bundled with the SDK.
 *
 * Order matters: this is the order in which they show up on the picker
 * when no matching document was selected.
 */
internal object SandboxSampleDocuments {
    /** Maximum number of samples returned for the front side. */
    private const val MAX_SAMPLES_PER_ROW: Int = 3

    /**
     * This order breaks ties on the picker: sortedBy is stable, so samples that don't match keep
     * this relative order.
     */
    val ID_SAMPLES: List<SandboxSampleDocument> = listOf(
        SandboxSampleDocument(
            slug = "spain-id-card-2021",
            country = "ESP",
            documentType = DocumentType.ID_CARD,
            frontRes = R.drawable.sandbox_sample_spain_id_card_2021,
            backRes = R.drawable.sandbox_sample_spain_id_card_2021_back
        ),
        SandboxSampleDocument(
            slug = "argentina-passport-2009",
            country = "ARG",
            documentType = DocumentType.PASSPORT,
            frontRes = R.drawable.sandbox_sample_argentina_passport_2009
        ),
        SandboxSampleDocument(
            slug = "poland-driving-license-2019",
            country = "POL",
            documentType = DocumentType.DRIVERS_LICENSE,
            frontRes = R.drawable.sandbox_sample_poland_driving_license_2019,
            backRes = R.drawable.sandbox_sample_poland_driving_license_2019_back
        )
    )

    /**
     * Returns the samples to render on the picker for the given side.
     *
     * Samples are first filtered against the session's allowed documents and the
     * expected document types.
     * - When [isBackSide] is true, only the sample whose country + documentType matches
     *   the user's selected picker entry is returned.
     * - Otherwise, samples are capped at [MAX_SAMPLES_PER_ROW]. The matching (country + type)
     *   sample is placed first when present.
     */
    fun availableSamples(
        documentsAllowed: DocumentsAllowed?,
        expectedDocumentTypes: List<DocumentType>?,
        selectedCountryCode: String?,
        selectedDocumentType: DocumentType?,
        isBackSide: Boolean
    ): List<SandboxSampleDocument> {
        // A null allowed-documents config yields no samples at all, not every sample.
        if (documentsAllowed == null) return emptyList()

        val allowed = ID_SAMPLES.filter { sample ->
            if (!documentsAllowed.isDocumentEnabled(sample.documentType, sample.country)) return@filter false
            // A null expectedDocumentTypes skips this check, while an empty list rejects every
            // sample.
            if (expectedDocumentTypes != null && sample.documentType !in expectedDocumentTypes) return@filter false
            true
        }

        if (isBackSide) {
            return allowed.filter {
                // The selection is uppercased to match the uppercase codes above. A null country
                // or type matches nothing, so the back side can come back empty.
                it.country == selectedCountryCode?.uppercase() && it.documentType == selectedDocumentType
            }
        }

        // Key 0 moves the matching sample to the front. Each country and type pair appears once
        // here, so at most one sample matches.
        val sorted = allowed.sortedBy { sample ->
            if (sample.country == selectedCountryCode?.uppercase() &&
                sample.documentType == selectedDocumentType
            ) 0 else 1
        }
        // The list holds three samples, so a cap of 3 currently drops none of them.
        return sorted.take(MAX_SAMPLES_PER_ROW)
    }
}
