/*
 * KYB (business verification) routes of the verification server's stand-in, as KybApi sends them. A search looks
 * the company up by name or registration number in a small company registry (stubs/server/registry/companies.json)
 * for its country, or its US state ("US-CA"); the registry answers after a short delay, which the search status
 * reports. Select hands out the chosen company's record with its officers and owners. Submit checks the company
 * data against what the workflow requires (kyb_required_company_fields, kyb_accepted_countries) and screens the
 * company against the registry's watch list; documents are opened (images decoded, PDFs read with PDFBox), sorted
 * into the workflow's document groups by their title and checked against its subtype settings and must-match
 * fields; key people are checked against the role settings, and each party who must verify gets a link by mail.
 * Each accepted step moves the session on (KYB_REGISTRY → KYB_COMPANY_AML → KYB_DOCUMENTS → KYB_KEY_PEOPLE → …).
 */
package verificationserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayInputStream
import java.io.File
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.Calendar
import java.util.Currency
import java.util.UUID
import javax.imageio.ImageIO
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException
import org.apache.pdfbox.text.PDFTextStripper

private const val KYB_STATE = "kyb"
/** How long the registry takes to answer a search. */
private const val REGISTRY_MILLIS = 1000L
private const val MIN_IMAGE_SIDE = 300
private val KYB_EMAIL = Regex("^[^\\s@]+@[^\\s@]+\\.[^\\s@]+$")
private val UBO_ROLES = setOf("ubo")
private val SHAREHOLDER_ROLES = setOf("shareholder")

/** Document subtypes by group, and the title each subtype's documents carry. */
private val SUBTYPES_BY_GROUP = mapOf(
    "LEGAL_PRESENCE" to listOf("CERTIFICATE_OF_INCORPORATION", "CERTIFICATE_OF_GOOD_STANDING", "CERTIFICATE_OF_INCUMBENCY",
        "REGISTRY_EXCERPT", "BUSINESS_LICENSE", "TAX_REGISTRATION"),
    "COMPANY_DETAILS" to listOf("CONFIRMATION_STATEMENT", "ANNUAL_RETURN", "STATEMENT_OF_INFORMATION"),
    "OWNERSHIP_STRUCTURE" to listOf("SHAREHOLDER_REGISTRY", "MEMORANDUM_OF_ASSOCIATION", "ARTICLES_OF_ASSOCIATION"),
    "REPRESENTATIVES_AUTHORIZATION" to listOf("DIRECTOR_REGISTRY", "POWER_OF_ATTORNEY", "TRUST_AGREEMENT"),
)

/** The error key a must-match field gives when a document names another value. */
private val MISMATCH_KEYS = mapOf("company_name" to "NAME_MISMATCH_WITH_PROVIDED",
    "registration_number" to "IDENTIFICATION_NUMBER_MISMATCH_WITH_PROVIDED")

/** The company registry and its watch list, as the run's data folder holds them. */
private class Registry(val companies: List<JsonObject>, val watchlist: List<String>)

private fun VerificationServer.registry(): Registry {
    val root = JsonParser.parseString(File(settings.dataDir, "registry/companies.json").readText()).asJsonObject
    return Registry(root.getAsJsonArray("companies").map { it.asJsonObject }, root.getAsJsonArray("watchlist").map { it.asString })
}

private class Search(val country: String, val region: String?, val name: String?, val number: String?, val startedAt: Long) {
    /** The matches, each under the id that select takes; null until the registry has answered. */
    var results: Map<String, JsonObject>? = null
}

/** A document the server accepted, in its group. */
private class Document(val group: String, val subtype: String)

private class Party(val input: JsonObject, val email: String?, val link: String)

/** What the session's KYB step holds between calls. */
private class KybState {
    var search: Search? = null
    /** Every company a resolved search offered this session, by its id. */
    val offered = HashMap<String, JsonObject>()
    var selected: JsonObject? = null
    var company: JsonObject? = null
    val documents = ArrayList<Document>()
    val parties = ArrayList<Party>()
}

private fun Session.kyb(): KybState = state.getOrPut(KYB_STATE) { KybState() } as KybState

private fun JsonObject.str(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString?.trim()?.ifEmpty { null }

private fun Session.settingList(name: String): List<String>? =
    workflow.settings.get(name)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }

/** Letters and digits only, lower case: what two spellings of a name or number share. */
private fun normalized(value: String): String = value.lowercase().filter { it.isLetterOrDigit() }

private fun VerificationServer.onWatchlist(name: String): Boolean =
    registry().watchlist.any { normalized(name).contains(normalized(it)) }

/** The search result the SDK lists (KybCompanySearchResult). */
private fun VerificationServer.searchResult(id: String, company: JsonObject) = mapOf(
    "kyb_response_id" to id,
    "name" to company.str("company_name"),
    "registration_number" to company.str("registration_number"),
    "status" to company.str("status"),
    "type" to company.str("company_type"),
    "risk_level" to if (onWatchlist(company.str("company_name").orEmpty())) "high" else "low",
    "fetch_status" to "fetched",
)

/** The search as KybSearchResponse reads it; the registry's answer is collected once it is due. */
private fun VerificationServer.searchResponse(session: Session, search: Search): Map<String, Any?> {
    if (search.results == null && System.currentTimeMillis() - search.startedAt >= REGISTRY_MILLIS) {
        val matches = registry().companies.filter { company ->
            company.str("country_code") == search.country &&
                (search.region == null || company.str("region") == search.region) &&
                (search.number?.let { normalized(company.str("registration_number").orEmpty()) == normalized(it) }
                    ?: normalized(company.str("company_name").orEmpty() + " " + company.str("alternative_names").orEmpty())
                        .contains(normalized(search.name!!)))
        }
        search.results = matches.associateBy { UUID.randomUUID().toString() }.also { session.kyb().offered += it }
        log("session ${session.id} registry search ${search.country}${search.region?.let { "-$it" } ?: ""} " +
            "${search.number ?: search.name}: ${matches.size} found")
    }
    val results = search.results
    return mapOf(
        "companies" to results.orEmpty().map { (id, company) -> searchResult(id, company) },
        "pagination" to mapOf("page" to 1, "page_size" to 20, "total" to results.orEmpty().size),
        "search_status" to if (results == null) "processing" else "completed",
        "search_resolved" to (results != null),
        "searched_by" to if (search.number != null) "registration_number" else "company_name",
    )
}

/** The company's summary that the session's step data carries (kyb_company). */
private fun companySummary(data: JsonObject, fromRegistry: Boolean, status: String?) = JsonObject().apply {
    for (key in listOf("company_name", "registration_number", "country_code", "region", "company_type", "incorporation_date",
        "tax_number", "alternative_names", "nature_of_business", "website", "email", "phone", "legal_entity_identifier",
        "location_of_registration")) data.get(key)?.takeUnless { it.isJsonNull }?.let { add(key, it) }
    (data.get("registered_address") ?: data.get("legal_address"))?.takeUnless { it.isJsonNull }?.let { add("registered_address", it) }
    addProperty("is_from_registry", fromRegistry)
    status?.let { addProperty("status", it) }
}

/** company_data checked against the workflow; each failing field with its messages. */
private fun Session.companyErrors(data: JsonObject): Map<String, List<String>> {
    val errors = LinkedHashMap<String, List<String>>()
    val required = settingList("kyb_required_company_fields") ?: listOf("company_name", "country_code")
    for (field in required) if (data.str(field) == null) errors[field] = listOf("This field is required.")
    val country = data.str("country_code")?.uppercase()
    val accepted = settingList("kyb_accepted_countries")?.map { it.uppercase() }
    if (country != null && accepted != null && accepted.isNotEmpty() && country !in accepted) {
        errors["country_code"] = listOf("Companies from $country are not accepted.")
    }
    if (country == "US" && data.str("region") == null) errors["region"] = listOf("A US company needs its state.")
    data.str("incorporation_date")?.let { date ->
        val parsed = runCatching { LocalDate.parse(date) }.getOrNull()
        if (parsed == null) errors["incorporation_date"] = listOf("Use the form YYYY-MM-DD.")
        else if (parsed.isAfter(LocalDate.now(ZoneOffset.UTC))) errors["incorporation_date"] = listOf("The date is in the future.")
    }
    data.str("email")?.let { if (!KYB_EMAIL.matches(it)) errors["email"] = listOf("Enter a valid email address.") }
    data.str("registered_capital_currency")?.let { code ->
        if (runCatching { Currency.getInstance(code) }.isFailure) errors["registered_capital_currency"] = listOf("Unknown currency $code.")
    }
    return errors
}

/** What a document holds: its text layer (empty for an image) and when it was made, if it says. */
private class DocumentContent(val text: String, val created: Calendar?)

/** Opens the file as what it claims to be; an unreadable one is refused with the key the SDK knows. */
private fun readDocument(file: Part): DocumentContent {
    val bytes = file.bytes
    fun starts(vararg magic: Int) = bytes.size >= magic.size && magic.indices.all { bytes[it].toInt() and 0xff == magic[it] }
    return when {
        starts(0x25, 0x50, 0x44, 0x46) -> try {
            Loader.loadPDF(bytes).use { pdf ->
                if (pdf.numberOfPages == 0) throw HttpError(400, PDF_UNREADABLE)
                DocumentContent(PDFTextStripper().getText(pdf), pdf.documentInformation?.creationDate)
            }
        } catch (e: InvalidPasswordException) {
            throw HttpError(400, PDF_ENCRYPTED)
        } catch (e: java.io.IOException) {
            throw HttpError(400, PDF_UNREADABLE)
        }
        starts(0x89, 0x50, 0x4e, 0x47) || starts(0xff, 0xd8, 0xff) -> {
            val image = ImageIO.read(ByteArrayInputStream(bytes)) ?: throw HttpError(400, "COULD_NOT_RECOGNIZE_DOCUMENT")
            if (minOf(image.width, image.height) < MIN_IMAGE_SIDE) throw HttpError(400, "IMAGE_RESOLUTION_TOO_LOW")
            DocumentContent("", null)
        }
        else -> throw HttpError(400, "INVALID_DOCUMENT_TYPE")
    }
}

/** Group counts as KybDocumentUploadResponse reads them (a refused document is not kept, so all are approved). */
private fun groupCounts(kyb: KybState, groups: List<String>) = groups.associateWith { group ->
    val accepted = kyb.documents.count { it.group == group }
    mapOf("total" to accepted, "approved" to accepted, "pending" to 0, "other" to 0)
}

fun RouteTable.kybRoutes() {
    // KybSearchPayload {"country_code": "GB" | "US-CA", "company_name"?, "registration_number"?} → KybSearchResponse
    post("/v1/kyb/search/") { call ->
        val session = call.session
        session.expect("KYB_REGISTRY")
        val code = call.json.str("country_code")?.uppercase() ?: throw HttpError(400, "country_code is required")
        val country = code.substringBefore('-')
        val region = code.substringAfter('-', "").ifEmpty { null }
        val accepted = session.settingList("kyb_accepted_countries")?.map { it.uppercase() }
        if (accepted != null && accepted.isNotEmpty() && country !in accepted) throw HttpError(400, "Companies from $country are not accepted")
        if (country == "US" && region == null) throw HttpError(400, "A US search needs a state (US-XX)")
        val number = call.json.str("registration_number")
        val name = call.json.str("company_name")
        if (number == null && name == null) throw HttpError(400, "Give a company name or a registration number")
        val search = Search(country, region, name, number, System.currentTimeMillis())
        session.kyb().search = search
        json(200, call.server.searchResponse(session, search))
    }

    get("/v1/kyb/search/status/") { call ->
        val session = call.session
        val search = session.kyb().search ?: throw HttpError(404, "No search in this session")
        json(200, call.server.searchResponse(session, search))
    }

    // {"kyb_response_id"} → KybCheckResponse: the registry's record of that company, officers and owners included.
    post("/v1/kyb/select/") { call ->
        val session = call.session
        session.expect("KYB_REGISTRY")
        val kyb = session.kyb()
        val company = kyb.offered[call.json.str("kyb_response_id")] ?: throw HttpError(404, "No such search result in this session")
        kyb.selected = company
        session.fields.add("kyb_company", companySummary(company, fromRegistry = true, status = company.str("status")))
        session.fields.addProperty("kyb_registry_sub_step", "confirmation")
        json(200, company.deepCopy().apply {
            str("incorporation_date")?.let { add("registry_data", JsonObject().apply { addProperty("incorporation_date", it) }) }
        })
    }

    // KybSubmitPayload {"company_data": KybCompanyData, "locale"} → NextStepResponse, or 400 {"company_data": {field: [..]}}
    post("/v1/kyb/submit/") { call ->
        val session = call.session
        session.expect("KYB_REGISTRY")
        val data = call.json.getAsJsonObject("company_data") ?: throw HttpError(400, "company_data is required")
        val errors = session.companyErrors(data)
        if (errors.isNotEmpty()) return@post json(400, mapOf("company_data" to errors))
        val kyb = session.kyb()
        val registered = kyb.selected
        // Data the user changed away from the registry's record goes to a reviewer.
        val matchesRegistry = registered != null &&
            listOf("company_name", "registration_number", "country_code").all { normalized(data.str(it).orEmpty()) == normalized(registered.str(it).orEmpty()) }
        if (registered != null && !matchesRegistry) session.flag("In Review")
        if (call.server.onWatchlist(data.str("company_name").orEmpty())) session.flag("In Review")
        kyb.company = data
        session.fields.add("kyb_company", companySummary(data, matchesRegistry, registered?.str("status")))
        session.fields.remove("kyb_registry_sub_step")
        // The documents must name the company as it was submitted.
        session.workflow.settings.getAsJsonObject("kyb_document_requirements")?.deepCopy()?.let { requirements ->
            requirements.getAsJsonArray("must_match")?.forEach { field ->
                val f = field.asJsonObject
                data.str(f.str("field").orEmpty())?.let { f.addProperty("value", it) }
            }
            session.fields.add("kyb_document_requirements", requirements)
        }
        session.advance()
        json(200, session.nextStep())
    }

    // Multipart: "documents" (one part per file), "locale", fingerprint fields → KybDocumentUploadResponse
    post("/v1/kyb/documents/") { call ->
        val session = call.session
        session.expect("KYB_DOCUMENTS")
        val kyb = session.kyb()
        val groups = session.settingList("kyb_required_document_groups").orEmpty()
        val files = call.allParts().filter { it.name == "documents" && it.fileName != null }
        if (files.isEmpty()) throw HttpError(400, "No document was sent")
        val subtypeConfig = session.workflow.settings.getAsJsonObject("kyb_document_subtype_config")
        val mustMatch = session.fields.getAsJsonObject("kyb_document_requirements")?.getAsJsonArray("must_match") ?: JsonArray()
        for (file in files) {
            val content = readDocument(file)
            val text = normalized(content.text)
            // The title says what the document is; one the server can't read goes to the first group still open.
            val subtype = SUBTYPES_BY_GROUP.values.flatten().firstOrNull { text.contains(normalized(it)) }
            val group = subtype?.let { s -> SUBTYPES_BY_GROUP.entries.first { s in it.value }.key }
                ?: groups.firstOrNull { g -> kyb.documents.none { it.group == g } }
                ?: throw HttpError(400, "Every document group already has its document")
            if (group !in groups) throw HttpError(400, "DOCUMENT_NOT_SUPPORTED_FOR_APPLICATION")
            val config = subtype?.let { subtypeConfig?.getAsJsonObject(it) }
            if (config?.get("enabled")?.asBoolean == false) throw HttpError(400, "DOCUMENT_NOT_SUPPORTED_FOR_APPLICATION")
            config?.get("max_age_days")?.takeUnless { it.isJsonNull }?.asInt?.let { maxAge ->
                val created = content.created?.toInstant() ?: throw HttpError(400, "UNABLE_TO_EXTRACT_ISSUE_DATE")
                if (created.isBefore(java.time.Instant.now().minusSeconds(maxAge * 86_400L))) throw HttpError(400, "DOCUMENT_EXPIRED")
            }
            if (text.isNotEmpty()) for (field in mustMatch.map { it.asJsonObject }) {
                val value = field.str("value") ?: continue
                if (subtype != null && field.getAsJsonArray("not_required_for_subtypes")?.any { it.asString == subtype } == true) continue
                if (text.contains(normalized(value))) continue
                if (field.str("severity") == "warning") session.flag("In Review")
                else throw HttpError(400, MISMATCH_KEYS[field.str("field")] ?: "COULD_NOT_RECOGNIZE_DOCUMENT")
            }
            kyb.documents += Document(group, subtype ?: "UNKNOWN")
            call.server.log("session ${session.id} document ${file.fileName}: ${subtype ?: "unread"} in $group")
        }
        val done = groups.all { g -> kyb.documents.any { it.group == g } }
        if (done) session.advance()
        json(200, mapOf(
            "document_status" to if (done) "completed" else "pending",
            "required_document_groups" to groups,
            "document_groups" to groupCounts(kyb, groups),
            "next_step" to session.currentStep,
            "valid" to true,
        ))
    }

    // KybKeyPeopleSubmitPayload {"parties": [KybKeyPersonInput], "locale"} → NextStepResponse
    post("/v1/kyb/key-people/") { call ->
        val session = call.session
        session.expect("KYB_KEY_PEOPLE")
        val parties = call.json.getAsJsonArray("parties")?.map { it.asJsonObject } ?: throw HttpError(400, "parties is required")
        val roleSettings = session.workflow.settings.getAsJsonArray("kyb_role_settings")?.map { it.asJsonObject }
        fun setting(role: String?) = roleSettings?.firstOrNull { it.str("role") == role }
        fun enabled(role: String) = roleSettings == null || setting(role) != null
        val ownershipRequired = session.workflow.settings.get("kyb_key_people_ownership_required")?.asBoolean == true
        for (p in parties) {
            val isCompany = p.str("entity_type") == "company"
            val name = (if (isCompany) p.str("company_name") else p.str("full_name")) ?: throw HttpError(400, "Every party needs a name")
            val role = p.str("role")?.lowercase()
            if (!isCompany && role == null) throw HttpError(400, "$name: role is required")
            if ((role in UBO_ROLES && !enabled("ubo")) || (role in SHAREHOLDER_ROLES && !enabled("shareholder"))) {
                throw HttpError(400, "$name: the role $role is not part of this verification")
            }
            val skip = p.get("skip_verification")?.takeUnless { it.isJsonNull }?.asBoolean == true
            if (skip && setting(role)?.get("allow_skip")?.asBoolean != true) throw HttpError(400, "$name: a $role can't skip verification")
            val email = p.str("email")
            if (!skip && email == null) throw HttpError(400, "$name: email is required")
            if (email != null && !KYB_EMAIL.matches(email)) throw HttpError(400, "$name: invalid email")
            val ownership = p.get("ownership_percent")?.takeUnless { it.isJsonNull }?.asDouble
            if (ownershipRequired && ownership == null) throw HttpError(400, "$name: ownership is required")
            if (ownership != null && ownership !in 0.0..100.0) throw HttpError(400, "$name: ownership must be 0-100")
            if (p.str("nationality") == null) throw HttpError(400, "$name: nationality is required")
        }
        if (parties.none { p -> p.str("entity_type") != "company" && p.str("role")?.lowercase().let { it !in UBO_ROLES && it !in SHAREHOLDER_ROLES } }) {
            throw HttpError(400, "At least one representative is required")
        }
        // Each party who must verify gets a link of their own, by mail.
        val kyb = session.kyb()
        kyb.parties.clear()
        for (p in parties.filter { it.get("skip_verification")?.takeUnless { s -> s.isJsonNull }?.asBoolean != true }) {
            val uuid = UUID.randomUUID().toString()
            val party = Party(p, p.str("email"), "https://$WEB_HOST/kyb/party/$uuid")
            kyb.parties += party
            call.server.send(session, "email", party.email!!, "You are asked to verify your identity for " +
                "${kyb.company?.str("company_name") ?: "a company"}: ${party.link}")
        }
        session.advance()
        val answer = session.nextStep()
        if (kyb.parties.isNotEmpty() && session.currentStep == "FINISHED") {
            session.status = "Awaiting User"
            val pending = JsonArray()
            for (party in kyb.parties) pending.add(JsonObject().apply {
                val p = party.input
                val isCompany = p.str("entity_type") == "company"
                addProperty("entity_type", if (isCompany) "company" else "person")
                addProperty("name", if (isCompany) p.str("company_name") else p.str("full_name"))
                p.str("position")?.let { addProperty("position", it) }
                p.str("role")?.let { addProperty("role", it) }
                p.get("ownership_percent")?.takeUnless { it.isJsonNull }?.let { add("ownership_percent", it) }
                p.str("nationality")?.let { addProperty("nationality", it) }
                addProperty("verification_link", party.link)
                addProperty("status", "pending")
                addProperty("sub_flow", if (isCompany) "kyb" else "kyc")
            })
            session.fields.add("key_people_pending", pending)
            answer.addProperty("status", session.status)
            answer.add("key_people_pending", pending.deepCopy())
        }
        json(200, answer)
    }
}
