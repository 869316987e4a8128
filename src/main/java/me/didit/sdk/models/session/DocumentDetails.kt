/*
 * Converts a serialized per-document-type configuration into the SDK model, returning null when no
 * raw configuration exists.
 */
package me.didit.sdk.models.session

/** Per-document-type configuration. */
data class DocumentDetails(
    val enabled: Boolean,
    val expirationCheckMode: String?,
    val preferredCharacters: String?,
    val subtypes: List<String>
) {
    companion object {
        fun from(raw: DocumentDetailsRaw?): DocumentDetails? =
            raw?.let {
                // Only an integer flag of exactly 1 counts as enabled, and missing subtypes become
                // an empty list.
                DocumentDetails(
                    enabled = it.enabled == 1,
                    expirationCheckMode = it.expirationCheckMode,
                    preferredCharacters = it.preferredCharacters,
                    subtypes = it.subtypes ?: emptyList()
                )
            }
    }
}
