package me.didit.sdk.models.session

/** A single normalized question ready for display. */
data class QuestionnaireQuestion(
    /** Identifier, taken from the raw `uuid`. */
    val id: String,
    /** Raw `uuid` of the question. */
    val uuid: String,
    /** Node id, taken from the raw `value`. */
    val nodeId: String?,
    /** Position of the question. */
    val order: Int,
    /** Question type. */
    val type: QuestionType,
    /** Whether the user must answer this question. */
    val isRequired: Boolean,
    /** Display label. */
    val title: String,
    /** Optional long description. */
    val description: String?,
    /** Optional placeholder hint. */
    val placeholder: String?,
    /** Choice options. */
    val choices: List<QuestionnaireChoice>?,
    /** Maximum number of files allowed. */
    val maxFiles: Int,
    /** "Required if" condition. */
    val requiredIf: RequiredIf?,
    /** Condition attached to the question. */
    val condition: Condition?,
    /** Optional validation rules. */
    val validation: QuestionnaireValidation? = null,
) {
    companion object {

        /**
         * Missing raw fields get defaults: order 0, required false (a null flag counts as not
         * required), empty title and maxFiles 1. When QuestionType.from returns null, the type
         * falls back to SHORT_TEXT. Both id and uuid hold the raw uuid, while nodeId comes from
         * the raw value.
         */
        fun from(raw: QuestionnaireQuestionRaw): QuestionnaireQuestion =
            QuestionnaireQuestion(
                id = raw.uuid,
                uuid = raw.uuid,
                nodeId = raw.value,
                order = raw.order ?: 0,
                type = QuestionType.from(raw.elementType) ?: QuestionType.SHORT_TEXT,
                isRequired = raw.isRequired == true,
                title = raw.title ?: "",
                description = raw.description,
                placeholder = raw.placeholder,
                choices = raw.choices?.map { QuestionnaireChoice.from(it) },
                maxFiles = raw.maxFiles ?: 1,
                requiredIf = raw.requiredIf?.let { RequiredIf.from(it) },
                condition = raw.condition?.let { Condition.from(it) },
                validation = raw.validation?.let { QuestionnaireValidation.from(it) },
            )

    }
}
