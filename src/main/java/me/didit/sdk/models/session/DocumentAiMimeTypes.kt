/*
 * Turns configured MIME types or file extensions into a deduplicated MIME list, falling back to
 * defaults when none are given, and builds an uppercase comma-separated label from such a list for
 * display.
 */
package me.didit.sdk.models.session

/** Document AI MIME type helpers. */
internal object DocumentAiMimeTypes {

    val defaults: List<String> = listOf(
        "application/pdf",
        "image/jpeg",
        "image/jpg",
        "image/png",
        "image/webp"
    )

    private val extensionToMime: Map<String, String> = mapOf(
        "pdf" to "application/pdf",
        "jpg" to "image/jpeg",
        "jpeg" to "image/jpeg",
        "png" to "image/png",
        "webp" to "image/webp",
        "tiff" to "image/tiff",
        "tif" to "image/tiff",
        "zip" to "application/zip"
    )

    /**
     * Accepts MIME types or shorthand extensions and returns accepted MIME
     * types. Full MIME types without an extension mapping are preserved.
     */
    fun normalize(types: List<String>): List<String> {
        // An empty input yields the default list, so the result is never empty; the first
        // occurrence of each MIME type keeps its position.
        val source = types.ifEmpty { defaults }
        val normalized = mutableListOf<String>()
        val seen = mutableSetOf<String>()
        for (value in source) {
            val mime = if (value.contains("/")) {
                value
            } else {
                val extension = value.removePrefix(".").lowercase()
                // An unknown extension becomes application/<ext>, so ".DOCX" gives
                // application/docx.
                extensionToMime[extension] ?: "application/$extension"
            }
            if (seen.add(mime)) normalized.add(mime)
        }
        return normalized
    }

    fun displayLabel(mimeTypes: List<String>): String {
        val seen = mutableSetOf<String>()
        val labels = mutableListOf<String>()
        for (mime in mimeTypes) {
            // The label is the part after the slash, so image/jpeg and image/jpg give JPEG and
            // JPG; repeated labels are dropped.
            val suffix = if (mime.contains("/")) mime.substringAfter("/") else mime
            val label = suffix.ifEmpty { mime }.uppercase()
            if (seen.add(label)) labels.add(label)
        }
        return labels.joinToString(", ")
    }
}
