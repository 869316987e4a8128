/*
 * Document-AI routes of the verification server's stand-in: POST /v3/document-ai/documents/ as DocumentAiUploadManager
 * sends it. The workflow's document_ai_documents are taken one at a time, in their order; a file whose type the
 * document doesn't allow, or that doesn't open (javax.imageio for images, PDFBox for a PDF; an encrypted PDF has no
 * password here), is rejected with the reason and the retries left (document_ai_max_attempts per document,
 * 3 unless the workflow says otherwise). So is a file that lacks one of the document's required fields, with those
 * fields as missing_fields: a PDF's text layer is searched for each field's name or key followed by a value of its
 * type; an image or other file is not read (no OCR engine here), so it lacks every required field unless the
 * session is a sandbox.
 * When a document has no retries left the feature is declined and the session moves on; when all are in, it moves
 * on too.
 */
package verificationserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper

private const val DOCUMENT_AI_STATE = "document_ai"
private const val DEFAULT_MAX_ATTEMPTS = 3
private val EXTENSION_TYPES = mapOf(
    "pdf" to "application/pdf", "jpg" to "image/jpeg", "jpeg" to "image/jpeg", "png" to "image/png",
    "webp" to "image/webp", "tiff" to "image/tiff", "tif" to "image/tiff", "zip" to "application/zip",
)
private val DEFAULT_TYPES = listOf("application/pdf", "image/jpeg", "image/png", "image/webp")

private class DocumentAiProgress {
    val uploaded = mutableListOf<String>()
    val attempts = ConcurrentHashMap<String, Int>()
}

/** A document's allowed_file_types as MIME types (extensions such as "jpg" or ".pdf" mapped; none given: the defaults). */
private fun allowedTypes(document: JsonObject): List<String> =
    document.getAsJsonArray("allowed_file_types")?.map { it.asString }?.takeIf { it.isNotEmpty() }
        ?.map { if ('/' in it) it else EXTENSION_TYPES[it.removePrefix(".").lowercase()] ?: "application/${it.removePrefix(".").lowercase()}" }
        ?: DEFAULT_TYPES

/** Whether [text] holds [field]: its name or key (any case, `_` read as a space too), then a value of its type. */
private fun holds(text: String, field: JsonObject): Boolean {
    val value = if (field.get("type")?.asString == "number") "\\p{Sc}?\\s*[-+]?\\d" else "\\S"
    return listOfNotNull(field.get("name")?.asString, field.get("key")?.asString).filter { it.isNotBlank() }.any { label ->
        val words = label.trim().split('_', ' ').filter { it.isNotEmpty() }.joinToString("[_\\s]+") { Regex.escape(it) }
        Regex("\\b$words\\b[\\s:=]*$value", RegexOption.IGNORE_CASE).containsMatchIn(text)
    }
}

/** Why the file can't be taken (a rejection reason) and the required fields it lacks, or null when it can. */
private fun refusal(file: Part?, document: JsonObject, sandbox: Boolean): Pair<String, List<String>>? {
    val type = file?.contentType?.substringBefore(';')?.trim()?.lowercase()
    if (file == null || file.bytes.isEmpty() || type == null || type !in allowedTypes(document)) return "DOCUMENT_AI_UNSUPPORTED_FILE" to emptyList()
    val unreadable = "DOCUMENT_AI_UNREADABLE_DOCUMENT" to emptyList<String>()
    // The text the server reads: a PDF's text layer; none from any other file.
    val text = when {
        type == "application/pdf" -> runCatching {
            Loader.loadPDF(file.bytes).use { pdf -> PDFTextStripper().getText(pdf).takeIf { pdf.numberOfPages > 0 } }
        }.getOrNull() ?: return unreadable
        type.startsWith("image/") && decodeImage(file.bytes) == null -> return unreadable
        else -> null
    }
    val missing = (document.getAsJsonArray("fields") ?: JsonArray()).map { it.asJsonObject }
        .filter { it.get("required")?.asBoolean == true && if (text == null) !sandbox else !holds(text, it) }
        .map { (it.get("name") ?: it.get("key")).asString }
    return if (missing.isEmpty()) null else "DOCUMENT_AI_MISSING_REQUIRED_FIELDS" to missing
}

fun RouteTable.documentAiRoutes() {
    // Multipart: document_key, locale, document (document.<ext>), fingerprint fields → NextStepResponse with
    // uploaded_document_keys, required_document_keys, document_ai_status and, when refused, rejection.
    post("/v3/document-ai/documents/") { call ->
        val session = call.session
        session.expect("DOCUMENT_AI")
        val documents = (session.workflow.settings.getAsJsonArray("document_ai_documents") ?: JsonArray()).map { it.asJsonObject }
        val keys = documents.map { it.get("document_key").asString }
        val progress = session.state.getOrPut(DOCUMENT_AI_STATE) { DocumentAiProgress() } as DocumentAiProgress
        val key = call.parts["document_key"]?.text?.trim()
        if (key == null || key !in keys) throw HttpError(400, "Unknown document_key: $key")
        if (key in progress.uploaded) throw HttpError(409, "Document $key was already uploaded")
        val expected = keys.first { it !in progress.uploaded }
        if (key != expected) throw HttpError(400, "Upload $expected first")

        fun answer(valid: Boolean, rejection: Map<String, Any>? = null) = json(200, session.nextStep(valid).apply {
            add("uploaded_document_keys", gson.toJsonTree(progress.uploaded))
            add("required_document_keys", gson.toJsonTree(keys))
            addProperty("document_ai_status", when {
                session.currentStep == "DOCUMENT_AI" -> "in_progress"
                valid -> "completed"
                else -> "declined"
            })
            rejection?.let { add("rejection", gson.toJsonTree(it)) }
        })

        val refused = refusal(call.parts["document"], documents[keys.indexOf(key)], session.isSandbox)
        if (refused != null) {
            val (reason, missing) = refused
            val maxAttempts = session.workflow.settings.get("document_ai_max_attempts")?.asInt ?: DEFAULT_MAX_ATTEMPTS
            val used = progress.attempts.merge(key, 1, Int::plus)!!
            val retriesLeft = (maxAttempts - used).coerceAtLeast(0)
            if (retriesLeft == 0) {
                session.flag("Declined")
                session.state.remove(DOCUMENT_AI_STATE)
                session.advance()
            }
            return@post answer(false, mapOf(
                "can_retry" to (retriesLeft > 0), "retries_left" to retriesLeft, "attempts_used" to used,
                "max_attempts" to maxAttempts, "reasons" to listOf(reason), "missing_fields" to missing,
            ))
        }
        progress.uploaded += key
        if (progress.uploaded.size == keys.size) {
            session.state.remove(DOCUMENT_AI_STATE)
            session.advance()
        }
        answer(true)
    }
}
