/*
 * Questionnaire route of the verification server's stand-in (POST /v2/questionnaire/submit/, as
 * QuestionnaireApiClient sends it: one form field per answered question, named by the question's uuid and holding
 * {"value": …} as JSON, and files as parts <uuid>__<i> with <uuid>__<i>_mimetype and <uuid>__<i>_password).
 * The server checks the answers against the workflow's questionnaire (settings.questionnaire, the form the SDK
 * shows): it walks the questionnaire's own graph with the answers given (branches, node conditions) so that a
 * question the user never sees isn't required, then checks each shown question: required and required_if, the
 * answer's type, choice values, the validation rules (lengths, pattern, bounds), countries, dates, times, phone
 * numbers, and files (count, kind, and that they open: images decoded, PDFs opened with their password).
 * The SDK shows a refusal's detail as it is, so refusals are sentences. Accepted answers move the session on.
 */
package verificationserver

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayInputStream
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import javax.imageio.ImageIO
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException

/** Types that show something and take no answer. */
private val NO_INPUT = setOf("SECTION_HEADER", "SEPARATOR", "HEADING", "PARAGRAPH")
private val EMAIL_ADDRESS = Regex("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,64}")
private val ALPHA3 = Locale.getISOCountries(Locale.IsoCountryCode.PART1_ALPHA3)

private class Question(val json: JsonObject) {
    val uuid: String = json.get("uuid").asString
    val nodeId: String? = json.get("value")?.takeUnless { it.isJsonNull }?.asString
    val type: String = json.get("element_type")?.asString ?: "SHORT_TEXT"
    val title: String = json.get("title")?.takeUnless { it.isJsonNull }?.asString ?: uuid
    val required: Boolean = json.get("is_required")?.takeUnless { it.isJsonNull }?.asBoolean == true
    val choices: List<JsonObject> = json.getAsJsonArray("choices")?.map { it.asJsonObject }.orEmpty()
    val maxFiles: Int = json.get("max_files")?.takeUnless { it.isJsonNull }?.asInt ?: 1
    val validation: JsonObject? = json.getAsJsonObject("validation")
}

/** A file of a file question, with the type and password the form gave beside it. */
private class UploadedFile(val part: Part, val mimeType: String, val password: String?)

/** One answer as the form gave it: the JSON {"value": …, "text": …} of a field, or a file question's files. */
private class Answer(val form: JsonObject?, val files: List<UploadedFile> = emptyList()) {
    val value: JsonElement? get() = form?.get("value")?.takeUnless { it.isJsonNull }
    val text: String? get() = form?.get("text")?.takeUnless { it.isJsonNull }?.asString

    val isEmpty: Boolean get() {
        if (files.isNotEmpty()) return false
        val v = value ?: return true
        return when {
            v.isJsonArray -> v.asJsonArray.size() == 0
            v.isJsonObject -> v.asJsonObject.entrySet().all { (_, e) -> e.isJsonNull || e.isJsonPrimitive && e.asString.isBlank() }
            v.asJsonPrimitive.isString -> v.asString.isBlank()
            else -> false
        }
    }
    val strings: List<String> get() = value?.let { v ->
        if (v.isJsonArray) v.asJsonArray.map { it.asString } else if (v.isJsonPrimitive) listOf(v.asString) else emptyList()
    }.orEmpty()
    val number: Double? get() = value?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive?.let {
        if (it.isNumber) it.asDouble else it.asString.trim().toDoubleOrNull()
    } ?: value?.takeIf { it.isJsonArray }?.asJsonArray?.size()?.toDouble()
}

fun RouteTable.questionnaireRoutes() {
    post("/v2/questionnaire/submit/") { call ->
        val session = call.session
        session.expect("QUESTIONNAIRE")
        val form = session.stepData().getAsJsonObject("questionnaire") ?: throw HttpError(400, "This session has no questionnaire")
        val questions = form.getAsJsonArray("sections").orEmpty()
            .filter { it.isJsonObject && it.asJsonObject.get("delimiter")?.let { d -> d.isJsonPrimitive && d.asBoolean } != true }
            .flatMap { it.asJsonObject.getAsJsonArray("items").orEmpty().map { item -> Question(item.asJsonObject) } }
        val answers = questions.filter { it.type !in NO_INPUT }.associate { it.uuid to readAnswer(it, call.parts) }
        val byNode = questions.filter { it.nodeId != null }.associate { it.nodeId!! to answers[it.uuid] }
            .filterValues { it != null }.mapValues { it.value!! }
        val graph = form.getAsJsonObject("graph")
        val shown = graph?.let { reachableNodes(it, byNode) }
        val language = session.language ?: form.get("default_language")?.asString ?: "en"

        val accepted = JsonObject()
        for (question in questions) try {
            if (question.type in NO_INPUT) continue
            val visible = if (graph != null && question.nodeId != null) {
                question.nodeId in shown!! && rulesHold(graph.getAsJsonObject("nodes")?.getAsJsonObject(question.nodeId)?.getAsJsonObject("condition"), byNode, true)
            } else {
                rulesHold(question.json.getAsJsonObject("condition"), byNode, true)
            }
            if (!visible) continue
            val answer = answers.getValue(question.uuid)
            val required = question.required || rulesHold(question.json.getAsJsonObject("required_if"), byNode, false)
            if (answer.isEmpty) {
                if (required) throw HttpError(400, "Answer required: ${question.title}")
                continue
            }
            checkAnswer(question, answer, required, language)
            accepted.add(question.uuid, answer.form ?: JsonObject().apply { addProperty("files", answer.files.size) })
        } catch (e: HttpError) {
            call.server.log("session ${session.id}: questionnaire refused: ${e.detail}")
            throw e
        }
        session.state["questionnaire"] = accepted
        call.server.log("session ${session.id}: questionnaire ${form.get("questionnaire_id")?.asString} answered: $accepted")
        session.advance()
        json(200, session.nextStep())
    }
}

private fun com.google.gson.JsonArray?.orEmpty(): List<JsonElement> = this?.toList() ?: emptyList()

private fun readAnswer(question: Question, parts: Map<String, Part>): Answer {
    if (question.type == "IMAGE" || question.type == "FILE_UPLOAD") {
        val files = generateSequence(0) { it + 1 }.map { "${question.uuid}__$it" }.takeWhile { it in parts }.map { name ->
            val part = parts.getValue(name)
            UploadedFile(part, parts["${name}_mimetype"]?.text ?: part.contentType.orEmpty().substringBefore(';'), parts["${name}_password"]?.text)
        }
        return Answer(null, files.toList())
    }
    val part = parts[question.uuid] ?: return Answer(null)
    val form = runCatching { JsonParser.parseString(part.text).asJsonObject }.getOrNull()
    if (form == null || !form.has("value")) throw HttpError(400, "Malformed answer for ${question.title}")
    return Answer(form)
}

/** The graph's nodes that the answers reach: from start_node along next, or a branch's goto once its node is answered. */
private fun reachableNodes(graph: JsonObject, answers: Map<String, Answer>): Set<String> {
    val nodes = graph.getAsJsonObject("nodes") ?: JsonObject()
    val seen = LinkedHashSet<String>()
    var id: String? = graph.get("start_node")?.asString
    while (id != null && seen.add(id)) {
        val node = nodes.getAsJsonObject(id) ?: break
        val branches = node.getAsJsonArray("branches").orEmpty().map { it.asJsonObject }
        val next = node.get("next")?.takeUnless { it.isJsonNull }?.asString
        id = if (branches.isEmpty()) next else {
            if (answers[id]?.isEmpty != false) break
            branches.firstOrNull { rulesHold(it, answers, true) }?.get("goto")?.asString ?: next
        }
    }
    return seen
}

/** Whether a condition's rules hold (joined by its "logic"); [whenNone] is the answer for no rules. */
private fun rulesHold(condition: JsonObject?, answers: Map<String, Answer>, whenNone: Boolean): Boolean {
    val rules = condition?.getAsJsonArray("rules").orEmpty().map { it.asJsonObject }
    if (rules.isEmpty()) return whenNone
    val results = rules.map { rule ->
        val answer = answers[rule.get("field").asString]
        val expected = rule.get("value")?.takeUnless { it.isJsonNull }
        val op = rule.get("operator")?.asString ?: "equals"
        if (answer == null || answer.isEmpty) op == "is_empty" else ruleHolds(op, answer, expected)
    }
    return if (condition?.get("logic")?.asString.equals("or", ignoreCase = true)) results.any { it } else results.all { it }
}

private fun ruleHolds(op: String, answer: Answer, expected: JsonElement?): Boolean {
    val wanted = when {
        expected == null -> emptyList()
        expected.isJsonArray -> expected.asJsonArray.map { it.asString }
        else -> listOf(expected.asString)
    }
    val given = answer.strings
    fun equal(): Boolean {
        if (expected != null && expected.isJsonArray) return given.toSet() == wanted.toSet()
        val a = answer.number; val b = wanted.firstOrNull()?.toDoubleOrNull()
        return if (a != null && b != null && answer.value?.isJsonArray != true) a == b else given.joinToString(",") == wanted.joinToString(",")
    }
    fun compare(test: (Double, Double) -> Boolean): Boolean {
        val a = answer.number ?: return false
        val b = wanted.firstOrNull()?.toDoubleOrNull() ?: expected?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isBoolean }?.let { if (it.asBoolean) 1.0 else 0.0 } ?: return false
        return test(a, b)
    }
    return when (op) {
        "equals" -> equal()
        "not_equals" -> !equal()
        "contains" -> wanted.firstOrNull()?.let { w -> given.any { it.contains(w, ignoreCase = true) } } ?: false
        "greater_than" -> compare { a, b -> a > b }
        "greater_than_or_equals" -> compare { a, b -> a >= b }
        "less_than" -> compare { a, b -> a < b }
        "less_than_or_equals" -> compare { a, b -> a <= b }
        "in" -> given.any { it in wanted }
        "not_in" -> given.none { it in wanted }
        "is_empty" -> false
        "is_not_empty" -> true
        else -> equal()
    }
}

/** The checks of one shown, answered question by its type and validation rules. */
private fun checkAnswer(question: Question, answer: Answer, required: Boolean, language: String) {
    fun refuse(why: String): Nothing = throw HttpError(400, "Invalid answer for ${question.title}: $why")
    val value = answer.value
    val string = value?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }?.asString
    val choiceValues = question.choices.map { it.get("value").asString }
    fun needsText(values: List<String>) = question.choices.any { it.get("value").asString in values && it.get("requires_text_input")?.asBoolean == true }
    when (question.type) {
        "SHORT_TEXT", "LONG_TEXT" -> string ?: refuse("expected text")
        "EMAIL" -> if (string == null || !EMAIL_ADDRESS.matches(string.trim())) refuse("not an email address")
        "NUMBER" -> if (value?.isJsonPrimitive != true || !value.asJsonPrimitive.isNumber) refuse("expected a number")
        "DATE_PICKER" -> runCatching { LocalDate.parse(string, DateTimeFormatter.ISO_LOCAL_DATE) }.getOrElse { refuse("expected a date as yyyy-MM-dd") }
        "TIME" -> runCatching { LocalTime.parse(string, DateTimeFormatter.ofPattern("HH:mm")) }.getOrElse { refuse("expected a time as HH:mm") }
        "COUNTRY" -> if (string?.uppercase() !in ALPHA3) refuse("unknown country")
        "CONSENT" -> if (value?.isJsonPrimitive != true || !value.asJsonPrimitive.isBoolean) refuse("expected yes or no")
            else if (required && !value.asBoolean) throw HttpError(400, "Answer required: ${question.title}")
        "SINGLE_CHOICE", "DROPDOWN" -> {
            if (string == null || string !in choiceValues) refuse("not one of the choices")
            if (needsText(listOf(string)) && answer.text.isNullOrBlank()) refuse("the chosen option needs a text")
        }
        "MULTIPLE_CHOICE" -> {
            val picked = value?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString } ?: refuse("expected a list of choices")
            if (picked.any { it !in choiceValues }) refuse("not one of the choices")
            if (needsText(picked) && answer.text.isNullOrBlank()) refuse("a chosen option needs a text")
        }
        "PHONE" -> {
            val phone = value?.takeIf { it.isJsonObject }?.asJsonObject ?: refuse("expected a phone number")
            val calling = phone.get("callingCode")?.asString.orEmpty().filter { it.isDigit() }
            val digits = phone.get("number")?.asString.orEmpty().filter { it.isDigit() }
            if (calling.length !in 1..3 || digits.length < 4 || calling.length + digits.length > 15) refuse("not a phone number")
        }
        "ADDRESS" -> {
            val address = value?.takeIf { it.isJsonObject }?.asJsonObject ?: refuse("expected an address")
            fun field(name: String) = address.get(name)?.takeUnless { it.isJsonNull }?.asString.orEmpty()
            if (required && listOf("street", "city", "state", "postalCode", "country").any { field(it).isBlank() }) refuse("incomplete address")
            if (field("country").isNotBlank() && field("country").uppercase() !in ALPHA3) refuse("unknown country")
        }
        "IMAGE", "FILE_UPLOAD" -> {
            if (answer.files.size > question.maxFiles) refuse("at most ${question.maxFiles} files")
            answer.files.forEach { file -> checkFile(question, file, ::refuse) }
        }
    }
    checkRules(question, answer, language, ::refuse)
}

/** A file opens as what it says it is: an image decodes, a PDF opens (with its password when it has one). */
private fun checkFile(question: Question, file: UploadedFile, refuse: (String) -> Nothing) {
    val name = file.part.fileName
    when {
        file.mimeType.startsWith("image/") -> runCatching { ImageIO.read(ByteArrayInputStream(file.part.bytes)) }.getOrNull()
            ?: refuse("$name is not a readable image")
        question.type == "IMAGE" -> refuse("$name is not an image")
        file.mimeType == "application/pdf" -> try {
            Loader.loadPDF(file.part.bytes, file.password.orEmpty()).close()
        } catch (e: InvalidPasswordException) {
            refuse("the password of $name is incorrect")
        } catch (e: Exception) {
            refuse("$name is not a readable PDF")
        }
    }
}

/** The question's validation rules: min_length, max_length, pattern (whole text), min and max. */
private fun checkRules(question: Question, answer: Answer, language: String, refuse: (String) -> Nothing) {
    val rules = question.validation ?: return
    val message = rules.get("error_message")?.takeUnless { it.isJsonNull }?.let {
        if (it.isJsonObject) (it.asJsonObject.get(language) ?: it.asJsonObject.entrySet().firstOrNull()?.value)?.asString else it.asString
    } ?: "does not match the rules"
    fun int(name: String) = rules.get(name)?.takeUnless { it.isJsonNull }?.asInt
    fun double(name: String) = rules.get(name)?.takeUnless { it.isJsonNull }?.asDouble
    val text = answer.value?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }?.asString
    if (text != null) {
        if (int("min_length")?.let { text.length < it } == true) refuse(message)
        if (int("max_length")?.let { text.length > it } == true) refuse(message)
        val pattern = rules.get("pattern")?.takeUnless { it.isJsonNull }?.asString
        if (!pattern.isNullOrEmpty() && runCatching { !Regex(pattern).matches(text) }.getOrDefault(false)) refuse(message)
    }
    val number = answer.value?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive?.let { if (it.isNumber) it.asDouble else it.asString.trim().toDoubleOrNull() }
    if (number != null) {
        if (double("min")?.let { number < it } == true) refuse(message)
        if (double("max")?.let { number > it } == true) refuse(message)
    }
}
