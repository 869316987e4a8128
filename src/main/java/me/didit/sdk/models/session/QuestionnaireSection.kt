package me.didit.sdk.models.session

import java.util.UUID

/**
 * A section in the public API questionnaire format (flat model with items).
 */
data class QuestionnaireSection(
    val id: String,
    val title: String?,
    val description: String?,
    val items: List<QuestionnaireQuestion>
) {
    companion object {
        /**
         * Each call assigns a fresh random id, so converting the same raw section twice yields
         * different ids.
         */
        fun from(raw: QuestionnaireSectionRaw) = QuestionnaireSection(
            id = UUID.randomUUID().toString(),
            title = raw.title,
            description = raw.description,
            items = raw.items.map { QuestionnaireQuestion.from(it) }
        )
    }
}
