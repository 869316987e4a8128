/*
 * Builds a choice from its raw form: the id is copied from value, not from the raw id, and a
 * missing text-input flag becomes false.
 */
package me.didit.sdk.models.session

data class QuestionnaireChoice(
    val id: String,
    val label: String,
    val value: String,
    val requiresTextInput: Boolean
) {
    companion object {
        fun from(raw: QuestionnaireChoiceRaw): QuestionnaireChoice {
            return QuestionnaireChoice(
                id = raw.value,
                label = raw.label,
                value = raw.value,
                requiresTextInput = raw.requiresTextInput ?: false
            )
        }
    }
}
