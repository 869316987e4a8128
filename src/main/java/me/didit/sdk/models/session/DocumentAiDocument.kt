/*
 * Maps decoded document definitions to models with no null values: a missing description becomes
 * an empty string, and missing fields or file types become empty lists.
 */
package me.didit.sdk.models.session

/** Models for Document AI Extraction workflow */

// MARK: - Document AI Document Definition

data class DocumentAiDocument(
    val documentKey: String,
    val title: String,
    val description: String,
    val fields: List<DocumentAiField>,
    val allowedFileTypes: List<String>,
) {
    companion object {
        fun from(raw: DocumentAiDocumentRaw): DocumentAiDocument {
            return DocumentAiDocument(
                documentKey = raw.documentKey,
                title = raw.title,
                description = raw.description ?: "",
                fields = (raw.fields ?: emptyList()).map { DocumentAiField.from(it) },
                allowedFileTypes = raw.allowedFileTypes ?: emptyList(),
            )
        }

        /**
         * Keeps input order and length, so an empty list gives an empty list.
         */
        fun from(raws: List<DocumentAiDocumentRaw>): List<DocumentAiDocument> {
            return raws.map { from(it) }
        }
    }
}
