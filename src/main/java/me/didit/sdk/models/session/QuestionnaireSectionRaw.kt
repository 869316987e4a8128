/*
 * Gson-mapped form of one questionnaire section, converted by QuestionnaireSection.from, which
 * maps each item through QuestionnaireQuestion.from.
 */
package me.didit.sdk.models.session

import com.google.gson.annotations.SerializedName

/**
 * Title and description are optional, and every entry in items becomes one question.
 */
data class QuestionnaireSectionRaw(
    @SerializedName("title") val title: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("items") val items: List<QuestionnaireQuestionRaw> = emptyList()
)
