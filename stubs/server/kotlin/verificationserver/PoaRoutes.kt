/*
 * Proof-of-address route of the verification server's stand-in (POST /v2/poa/ocr/, as PoaUploadManager sends it:
 * document, document_mimetype, locale, document_password when the user gave one). The server opens the document
 * for real: a PDF with PDFBox (an encrypted one needs its password) and its text layer read; a photo decoded and
 * checked for light and size. From the text it finds the document's language, type and subtype, the country of
 * its address and its issue date, and checks them against the workflow's poa_languages_allowed and
 * poa_documents_allowed (per country: enabled types, age_months, document_subtypes_config) and against the
 * country the user chose (the POA_SELECT_DOCUMENT_AND_COUNTRY event) or the session's country_expected. Refusals
 * carry the keys that ErrorMapping names; a document that passes moves the session on.
 * No OCR engine is served here: a photo has no text to read, so only a sandbox session takes a readable photo,
 * as the document the user chose.
 */
package verificationserver

import com.google.gson.JsonObject
import java.io.ByteArrayInputStream
import java.io.IOException
import java.text.Normalizer
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale
import javax.imageio.ImageIO
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException
import org.apache.pdfbox.text.PDFTextStripper

/** What the server read from an accepted document; kept in the session's state under "poa". */
data class PoaReading(
    val country: String,
    val documentType: String,
    val subtype: String?,
    val language: String?,
    val issueDate: LocalDate?,
    val address: String?,
)

private const val DEFAULT_AGE_MONTHS = 3
private const val MIN_IMAGE_SIDE = 300
private val IMAGE_TYPES = setOf("image/jpeg", "image/png", "image/tiff", "image/webp")

/** Subtypes the server recognises, by phrases of their title in the languages it reads, most specific first. */
private val SUBTYPES: List<Triple<String, String, List<String>>> = listOf(
    Triple("BANK_STATEMENT", "CREDIT_CARD_STATEMENT", listOf("credit card statement", "extracto de tarjeta", "relevé de carte")),
    Triple("BANK_STATEMENT", "MORTGAGE_STATEMENT", listOf("mortgage statement", "extracto de hipoteca")),
    Triple("BANK_STATEMENT", "ACCOUNT_STATEMENT", listOf("account statement", "bank statement", "extracto bancario", "extracto de cuenta", "relevé de compte", "kontoauszug", "estratto conto")),
    Triple("UTILITY_BILL", "ELECTRICITY_BILL", listOf("electricity bill", "factura de electricidad", "factura de luz", "facture d'électricité", "stromrechnung", "bolletta della luce")),
    Triple("UTILITY_BILL", "WATER_BILL", listOf("water bill", "factura del agua", "facture d'eau", "wasserrechnung")),
    Triple("UTILITY_BILL", "GAS_BILL", listOf("gas bill", "factura del gas", "facture de gaz", "gasrechnung")),
    Triple("UTILITY_BILL", "INTERNET_BILL", listOf("internet bill", "factura de internet", "facture internet")),
    Triple("UTILITY_BILL", "PHONE_BILL", listOf("phone bill", "telephone bill", "factura de teléfono", "facture de téléphone")),
    Triple("GOVERNMENT_ISSUED_DOCUMENT", "COUNCIL_TAX_BILL", listOf("council tax")),
    Triple("GOVERNMENT_ISSUED_DOCUMENT", "TAX_ASSESSMENT", listOf("tax assessment", "avis d'imposition")),
    Triple("GOVERNMENT_ISSUED_DOCUMENT", "RESIDENCY_CERTIFICATE", listOf("certificate of residence", "certificado de empadronamiento", "certificat de résidence", "meldebescheinigung")),
    Triple("OTHER_POA_DOCUMENT", "LEASE_AGREEMENT", listOf("lease agreement", "tenancy agreement")),
    Triple("OTHER_POA_DOCUMENT", "RENTAL_AGREEMENT", listOf("rental agreement", "contrato de alquiler", "contrat de location", "mietvertrag")),
    Triple("OTHER_POA_DOCUMENT", "INSURANCE_POLICY_DOCUMENT", listOf("insurance policy", "póliza de seguro")),
)

/** Common words by which the server tells the language of a document's text. */
private val LANGUAGE_WORDS: Map<String, Set<String>> = mapOf(
    "en" to setOf("the", "and", "of", "to", "your", "for", "is", "bill", "account", "statement", "date", "amount", "due"),
    "es" to setOf("el", "la", "los", "las", "de", "del", "y", "su", "factura", "fecha", "para", "importe", "cuenta"),
    "fr" to setOf("le", "la", "les", "de", "des", "du", "et", "votre", "facture", "montant", "pour", "compte"),
    "de" to setOf("der", "die", "das", "und", "ihre", "rechnung", "datum", "für", "betrag", "konto"),
    "it" to setOf("il", "la", "di", "della", "e", "per", "bolletta", "importo", "conto"),
    "pt" to setOf("o", "a", "da", "do", "e", "para", "fatura", "valor", "conta"),
)

fun RouteTable.poaRoutes() {
    post("/v2/poa/ocr/") { call ->
        val session = call.session
        session.expect("PROOF_OF_ADDRESS")
        val document = call.parts["document"] ?: throw HttpError(400, "COULD_NOT_RECOGNIZE_DOCUMENT")
        val mimeType = call.parts["document_mimetype"]?.text ?: document.contentType.orEmpty().substringBefore(';')
        val settings = PoaSettings(session.stepData())
        val chosen = chosenDocument(session, settings)
        val reading = try {
            when (mimeType) {
                "application/pdf" -> readText(pdfText(document.bytes, call.parts["document_password"]?.text), settings, chosen)
                in IMAGE_TYPES -> readPhoto(document.bytes, session.isSandbox, chosen)
                else -> throw HttpError(400, "INVALID_DOCUMENT_TYPE")
            }
        } catch (e: HttpError) {
            call.server.log("session ${session.id}: proof of address refused: ${e.detail}")
            throw e
        } catch (e: PoaExpired) {
            // The SDK words this refusal with the age the server allowed.
            call.server.log("session ${session.id}: proof of address refused: issued over ${e.maxAgeMonths} months ago")
            return@post json(400, mapOf("detail" to "POA_DOCUMENT_EXPIRED", "max_age_months" to e.maxAgeMonths))
        }
        session.state["poa"] = reading
        session.fields.addProperty("poa_country", reading.country)
        session.fields.addProperty("poa_document_type", reading.documentType)
        call.server.log("session ${session.id}: proof of address accepted: $reading")
        session.advance()
        json(200, session.nextStep())
    }
}

/** The document was issued longer ago than the workflow allows. */
private class PoaExpired(val maxAgeMonths: Int) : RuntimeException("POA_DOCUMENT_EXPIRED")

/** The workflow's proof-of-address settings, as the session's step data gives them to the SDK too. */
private class PoaSettings(stepData: JsonObject) {
    val countries: JsonObject = stepData.getAsJsonObject("poa_documents_allowed") ?: JsonObject()
    val languages: Set<String>? = stepData.getAsJsonObject("poa_languages_allowed")
        ?.entrySet()?.filter { it.value.asInt != 0 }?.map { it.key.lowercase() }?.toSet()
    val countryExpected: String? = stepData.get("country_expected")?.takeUnless { it.isJsonNull }?.asString?.uppercase()

    fun enabledTypes(country: String): List<String> =
        countries.getAsJsonObject(country)?.entrySet()
            ?.filter { (_, v) -> v.isJsonObject && v.asJsonObject.get("enabled")?.asInt == 1 }?.map { it.key }.orEmpty()

    val allowedCountries: List<String> get() = countries.keySet().filter { enabledTypes(it).isNotEmpty() }

    /** A disabled subtype, or a type not enabled for the country, is not accepted. */
    fun accepts(country: String, type: String, subtype: String?): Boolean {
        if (type !in enabledTypes(country)) return false
        val subtypeConfig = subtypes(country)?.getAsJsonObject(subtype ?: return true) ?: return true
        return subtypeConfig.get("enabled")?.asBoolean != false
    }

    /** How old the document may be: the subtype's max_age_months, else the type's age_months, else 3; -1 is unlimited. */
    fun ageMonths(country: String, type: String, subtype: String?): Int =
        subtype?.let { subtypes(country)?.getAsJsonObject(it)?.get("max_age_months") }?.takeUnless { it.isJsonNull }?.asInt
            ?: countries.getAsJsonObject(country)?.getAsJsonObject(type)?.get("age_months")?.takeUnless { it.isJsonNull }?.asInt
            ?: DEFAULT_AGE_MONTHS

    private fun subtypes(country: String) = countries.getAsJsonObject(country)?.getAsJsonObject("document_subtypes_config")
}

/** The country and type the user chose: from the selection screen's event, else the only option the workflow allows. */
private fun chosenDocument(session: Session, settings: PoaSettings): Pair<String?, String?> {
    val event = session.events.lastOrNull { it["step"] == "POA_SELECT_DOCUMENT_AND_COUNTRY" }
    val details = event?.get("details")?.let { runCatching { gson.fromJson(it, JsonObject::class.java) }.getOrNull() }
    val country = details?.get("country_code")?.asString?.uppercase()
    val type = details?.get("poa_document_type")?.asString
    if (country != null && type != null) return country to type
    val single = settings.allowedCountries.singleOrNull()
    return (single ?: settings.countryExpected) to single?.let { settings.enabledTypes(it).singleOrNull() }
}

/** The PDF's text layer; an encrypted PDF is opened with the password the user gave. */
private fun pdfText(bytes: ByteArray, password: String?): String = try {
    Loader.loadPDF(bytes, password.orEmpty()).use { PDFTextStripper().getText(it) }
} catch (e: InvalidPasswordException) {
    throw HttpError(400, if (password == null) PDF_ENCRYPTED else PDF_WRONG_PASSWORD)
} catch (e: IOException) {
    throw HttpError(400, PDF_UNREADABLE)
}

/** Checks a photo's pixels; without OCR only a sandbox session takes it, as the document the user chose. */
private fun readPhoto(bytes: ByteArray, sandbox: Boolean, chosen: Pair<String?, String?>): PoaReading {
    val image = runCatching { ImageIO.read(ByteArrayInputStream(bytes)) }.getOrNull()
        ?: throw HttpError(400, "COULD_NOT_RECOGNIZE_DOCUMENT")
    var sum = 0L
    val step = maxOf(1, minOf(image.width, image.height) / 64)
    var count = 0
    for (y in 0 until image.height step step) for (x in 0 until image.width step step) {
        val rgb = image.getRGB(x, y)
        sum += (299 * (rgb shr 16 and 0xFF) + 587 * (rgb shr 8 and 0xFF) + 114 * (rgb and 0xFF)) / 1000
        count++
    }
    val luma = sum / count
    if (luma < 40) throw HttpError(400, "IMAGE_TOO_DARK")
    if (luma > 245) throw HttpError(400, "IMAGE_TOO_BRIGHT")
    if (!sandbox) {
        if (minOf(image.width, image.height) < MIN_IMAGE_SIDE) throw HttpError(400, "IMAGE_RESOLUTION_TOO_LOW")
        throw HttpError(400, "COULD_NOT_RECOGNIZE_DOCUMENT")
    }
    val (country, type) = chosen
    if (country == null || type == null) throw HttpError(400, "COULD_NOT_DETECT_DOCUMENT_TYPE")
    return PoaReading(country, type, null, null, null, null)
}

/** Reads the document's language, type, address country and issue date from its text and checks them. */
private fun readText(text: String, settings: PoaSettings, chosen: Pair<String?, String?>): PoaReading {
    val lower = text.lowercase()
    val words = Regex("\\p{L}+").findAll(lower).map { it.value }.toList()
    val language = LANGUAGE_WORDS.mapValues { (_, set) -> words.count { it in set } }
        .filterValues { it >= 2 }.maxByOrNull { it.value }?.key
    if (settings.languages != null && language !in settings.languages) throw HttpError(400, "UNSUPPORTED_DOCUMENT_LANGUAGE")

    val (type, subtype) = SUBTYPES.firstOrNull { (_, _, phrases) -> phrases.any { it in lower } }
        ?.let { it.first to it.second } ?: throw HttpError(400, "COULD_NOT_DETECT_DOCUMENT_TYPE")

    val (address, country) = addressCountry(text, language) ?: throw HttpError(400, "MISSING_ADDRESS_INFORMATION")
    val provided = chosen.first ?: settings.countryExpected
    if (provided != null && provided != country) throw HttpError(400, "POA_COUNTRY_MISMATCH_WITH_PROVIDED")
    if (country !in settings.allowedCountries) throw HttpError(400, "POA_DOCUMENT_NOT_SUPPORTED_FOR_APPLICATION")
    if (!settings.accepts(country, type, subtype)) throw HttpError(400, "POA_DOCUMENT_NOT_SUPPORTED")

    val today = LocalDate.now()
    val dates = datesIn(text, language)
    if (dates.isEmpty()) throw HttpError(400, "UNABLE_TO_EXTRACT_ISSUE_DATE")
    val issued = dates.filter { !it.isAfter(today) }.maxOrNull() ?: throw HttpError(400, "FUTURE_ISSUE_DATE")
    val ageMonths = settings.ageMonths(country, type, subtype)
    if (ageMonths >= 0 && issued.isBefore(today.minusMonths(ageMonths.toLong()))) {
        throw PoaExpired(ageMonths)
    }
    return PoaReading(country, type, subtype, language, issued, address)
}

/** The address line: one that names a country (in English or the document's language) and holds a number. */
private fun addressCountry(text: String, language: String?): Pair<String, String>? {
    val names = Locale.getISOCountries().flatMap { a2 ->
        val place = Locale("", a2)
        listOfNotNull(Locale.ENGLISH, language?.let { Locale(it) }).map { fold(place.getDisplayCountry(it)) to place.isO3Country }
    }.filter { it.first.length > 2 }.sortedByDescending { it.first.length }
    for (line in text.lines()) {
        if (line.none { it.isDigit() }) continue
        val folded = fold(line)
        val match = names.firstOrNull { (name, _) -> Regex("\\b${Regex.escape(name)}\\b").containsMatchIn(folded) } ?: continue
        return line.trim() to match.second.uppercase()
    }
    return null
}

private fun fold(s: String) = Normalizer.normalize(s, Normalizer.Form.NFD).replace(Regex("\\p{M}"), "").lowercase()

/** Dates written as 2025-03-14, 14/03/2025, 14.03.2025 or 14 March 2025 (month names in English or the text's language). */
private fun datesIn(text: String, language: String?): List<LocalDate> {
    val found = mutableListOf<LocalDate>()
    Regex("""\b(\d{4})-(\d{2})-(\d{2})\b""").findAll(text).forEach { m ->
        runCatching { LocalDate.of(m.groupValues[1].toInt(), m.groupValues[2].toInt(), m.groupValues[3].toInt()) }.onSuccess { found += it }
    }
    Regex("""\b(\d{1,2})[/.](\d{1,2})[/.](\d{4})\b""").findAll(text).forEach { m ->
        runCatching { LocalDate.of(m.groupValues[3].toInt(), m.groupValues[2].toInt(), m.groupValues[1].toInt()) }.onSuccess { found += it }
    }
    val months = listOfNotNull(Locale.ENGLISH, language?.let { Locale(it) }).flatMap { locale ->
        (1..12).map { fold(java.time.Month.of(it).getDisplayName(TextStyle.FULL, locale)) to it }
    }.toMap()
    Regex("""\b(\d{1,2})(?:\s+de)?\s+(\p{L}+)(?:\s+de)?\s+(\d{4})\b""").findAll(fold(text)).forEach { m ->
        val month = months[m.groupValues[2]] ?: return@forEach
        runCatching { LocalDate.of(m.groupValues[3].toInt(), month, m.groupValues[1].toInt()) }.onSuccess { found += it }
    }
    return found
}
