/*
 * Converts a deserialized raw field into the SDK model, copying key, name, type and required
 * unchanged.
 */
package me.didit.sdk.models.session

/** One Document AI field. */
data class DocumentAiField(
    val key: String,
    val name: String,
    val type: String,
    val required: Boolean
) {
    companion object {
        fun from(raw: DocumentAiFieldRaw): DocumentAiField =
            DocumentAiField(raw.key, raw.name, raw.type, raw.required)
    }
}
