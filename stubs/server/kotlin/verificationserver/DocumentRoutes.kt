/*
 * ID-document routes of the verification server's stand-in: POST /v1/kyc/ocr/ as DocumentUploadManager sends it.
 * It checks the capture method, document type and country against the workflow (image_capture_methods_allowed,
 * documents_allowed), decodes the image (javax.imageio) or opens the PDF (PDFBox, with its password), takes the
 * front and then, for a two-sided type, the back (a back that shows the front again is the wrong side), and moves the
 * session on: OCR → OCR_BACK → next feature. Refusals carry the error keys that the SDK's ErrorMapping names.
 * No text is read from the document (a real server's OCR is not rebuilt).
 */
package verificationserver

import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.IOException
import java.security.MessageDigest
import javax.imageio.ImageIO
import kotlin.math.abs
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException

private const val DOCUMENT_STATE = "document"
/** Shortest side, in pixels, that the server still reads. */
private const val MIN_IMAGE_SIDE = 200
// The PDF messages that ErrorMapping knows (the SDK asks for a password on the first two); PoaRoutes and KybRoutes
// give them too.
const val PDF_ENCRYPTED = "The PDF is encrypted. Please upload a decrypted PDF or a photo instead."
const val PDF_WRONG_PASSWORD = "The PDF password is incorrect. Please provide the correct password."
const val PDF_UNREADABLE = "We couldn't process your PDF. Please upload another document or a photo instead."
/** Mean grey-level difference of two thumbnails below which they show the same side. */
private const val SAME_SIDE_DIFFERENCE = 6.0

/** What a received file shows, reduced to what the side check compares: an image's 32×32 grey thumbnail, a PDF's digest. */
class FileLook(private val thumbnail: IntArray?, private val digest: ByteArray) {
    fun sameAs(other: FileLook): Boolean =
        if (thumbnail != null && other.thumbnail != null) {
            thumbnail.indices.sumOf { abs(thumbnail[it] - other.thumbnail[it]) }.toDouble() / thumbnail.size < SAME_SIDE_DIFFERENCE
        } else digest.contentEquals(other.digest)
}

private class FrontSide(val type: String, val country: String, val look: FileLook)

/** The image in [bytes], or null when no decoder of the JDK reads it. */
fun decodeImage(bytes: ByteArray): BufferedImage? = runCatching { ImageIO.read(ByteArrayInputStream(bytes)) }.getOrNull()

private fun digest(bytes: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(bytes)

private fun thumbnail(image: BufferedImage): IntArray {
    val small = BufferedImage(32, 32, BufferedImage.TYPE_BYTE_GRAY)
    small.createGraphics().apply {
        setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR)
        drawImage(image, 0, 0, 32, 32, null)
        dispose()
    }
    return small.raster.getPixels(0, 0, 32, 32, IntArray(32 * 32))
}

/** Reads an uploaded document file as the OCR step needs it; refuses one it can't read with the SDK's error keys. */
fun readDocumentFile(bytes: ByteArray, mimeType: String?, password: String?): FileLook {
    if (mimeType == "application/pdf") {
        try {
            Loader.loadPDF(bytes, password.orEmpty()).use { if (it.numberOfPages == 0) throw HttpError(400, PDF_UNREADABLE) }
        } catch (e: InvalidPasswordException) {
            throw HttpError(400, if (password == null) PDF_ENCRYPTED else PDF_WRONG_PASSWORD)
        } catch (e: IOException) {
            throw HttpError(400, PDF_UNREADABLE)
        }
        return FileLook(null, digest(bytes))
    }
    val image = decodeImage(bytes) ?: throw HttpError(400, "COULD_NOT_RECOGNIZE_DOCUMENT")
    if (minOf(image.width, image.height) < MIN_IMAGE_SIDE) throw HttpError(400, "IMAGE_RESOLUTION_TOO_LOW")
    return FileLook(thumbnail(image), digest(bytes))
}

fun RouteTable.documentRoutes() {
    // Multipart: document_type (P, ID, DL, …), country (alpha-3), capture_method, is_photo_auto_captured,
    // image_mimetype, has_device_nfc_support, locale, image, [image_password], [sandbox_sample],
    // [image_front_camera], [video_0…], fingerprint fields → NextStepResponse.
    post("/v1/kyc/ocr/") { call ->
        val session = call.session
        session.expect("OCR", "OCR_BACK")
        val parts = call.parts
        fun field(name: String) = parts[name]?.text?.trim()?.takeIf { it.isNotEmpty() } ?: throw HttpError(400, "$name is required")
        val type = field("document_type").uppercase()
        val country = field("country").uppercase()
        val method = field("capture_method")
        val image = parts["image"]?.takeIf { it.fileName != null && it.bytes.isNotEmpty() } ?: throw HttpError(400, "image is required")
        val settings = session.workflow.settings

        val methods = settings.getAsJsonArray("image_capture_methods_allowed")?.map { it.asString } ?: listOf("CAMERA_SCAN")
        if (method !in methods) throw HttpError(400, "Capture method $method is not allowed for this session")
        val allowed = settings.getAsJsonObject("documents_allowed")?.getAsJsonObject(country)?.getAsJsonObject(type)
        if (allowed?.get("enabled")?.asInt != 1) throw HttpError(400, "DOCUMENT_NOT_SUPPORTED_FOR_APPLICATION")
        if (parts["sandbox_sample"] != null && !session.isSandbox) throw HttpError(400, "Sample documents are for sandbox sessions only")
        parts["image_front_camera"]?.let { selfie -> decodeImage(selfie.bytes) ?: throw HttpError(400, "The front camera image is not readable") }
        parts.filterKeys { it.startsWith("video_") }.values.forEach { video ->
            // An MP4 file starts with its ftyp box.
            if (video.bytes.size < 12 || String(video.bytes, 4, 4, Charsets.ISO_8859_1) != "ftyp") throw HttpError(400, "${video.name} is not an MP4 video")
        }
        val look = readDocumentFile(image.bytes, parts["image_mimetype"]?.text ?: image.contentType, parts["image_password"]?.text)

        if (session.currentStep == "OCR") {
            session.state["document_front"] = image.bytes // the face match's reference (FaceRoutes)
            session.fields.addProperty("document_type", type)
            session.fields.addProperty("country", country)
            if (type == "P") {
                session.advance()
            } else {
                session.state[DOCUMENT_STATE] = FrontSide(type, country, look)
                session.currentStep = "OCR_BACK"
                session.publish("OCR_BACK")
            }
        } else {
            val front = session.state[DOCUMENT_STATE] as? FrontSide ?: throw HttpError(409, "No front side was received")
            if (front.type != type || front.country != country) throw HttpError(400, "DOCUMENT_SIDES_MISMATCH")
            if (look.sameAs(front.look)) throw HttpError(400, "FRONT_SIDE_UPLOADED_WHEN_BACK_EXPECTED")
            session.state.remove(DOCUMENT_STATE)
            session.advance()
        }
        json(200, session.nextStep())
    }
}
