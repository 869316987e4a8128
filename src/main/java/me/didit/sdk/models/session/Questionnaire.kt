package me.didit.sdk.models.session

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonElement

/**
 * Questionnaire data (KYB questions).
 *
 * Uses QuestionnaireSection to preserve section/question hierarchy for display.
 */
data class Questionnaire(
    val questionnaireId: String,
    val title: String,
    val description: String?,
    val languages: List<String>,
    val defaultLanguage: String,
    val isActive: Boolean,
    val sections: List<QuestionnaireSection>,
    val graph: QuestionnaireGraph?,
) {
    companion object {
        /**
         * One Gson instance is shared across all parses.
         */
        private val gson = Gson()

        /**
         * Parse the raw `sections` JSON array into typed QuestionnaireSection objects.
         *
         * Each element may be either:
         * - A JSON object (section) → parsed via Gson + QuestionnaireSection.from()
         * - A non-object value or a delimiter marker → skipped
         *
         * A single malformed section is skipped instead of failing the entire questionnaire.
         */
        private fun parseSections(rawSections: List<JsonElement>?): List<QuestionnaireSection> {
            // A missing sections array yields no sections rather than an error.
            if (rawSections == null) return emptyList()
            return rawSections.mapNotNull { element ->
                // Skip primitive values (e.g. `true` delimiter marker)
                if (!element.isJsonObject) return@mapNotNull null
                // An object counts as a delimiter only when its "delimiter" field is a primitive
                // reading true; checking isJsonPrimitive first keeps asBoolean from throwing on an
                // object or array.
                val obj = element.asJsonObject
                // Skip delimiter markers: {"delimiter": true, ...}
                if (obj.has("delimiter") && obj["delimiter"]?.isJsonPrimitive == true && obj["delimiter"].asBoolean) {
                    return@mapNotNull null
                }
                // A failure in Gson mapping or QuestionnaireSection.from drops only this section,
                // after logging it with its JSON; the other sections keep their order.
                try {
                    val raw = gson.fromJson(element, QuestionnaireSectionRaw::class.java)
                    QuestionnaireSection.from(raw)
                } catch (e: Exception) {
                    Log.e("Questionnaire", "Failed to parse section: ${e.message}, json: $element", e)
                    null
                }
            }
        }

        fun from(raw: QuestionnaireRaw): Questionnaire {
            // The default language is also passed into graph parsing.
            return Questionnaire(
                questionnaireId = raw.questionnaireId,
                title = raw.title,
                description = raw.description,
                languages = raw.languages,
                defaultLanguage = raw.defaultLanguage,
                isActive = raw.isActive,
                sections = parseSections(raw.sections),
                graph = raw.graph?.let { QuestionnaireGraph.from(it, raw.defaultLanguage) },
            )
        }
    }
}
