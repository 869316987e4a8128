/*
 * Holds the input checks for a questionnaire answer: text pattern, length bounds, numeric bounds
 * and an error message. The raw form is copied field by field, and only the error message goes
 * through language resolution.
 */
package me.didit.sdk.models.session

data class QuestionnaireValidation(
    val pattern: String?,
    val minLength: Int?,
    val maxLength: Int?,
    val min: Double?,
    val max: Double?,
    val errorMessage: String?
) {
    companion object {
        /**
         * The language defaults to "en" when the caller gives none, and it only affects which
         * error message text is picked.
         */
        fun from(
            raw: ValidationRaw,
            language: String = "en"
        ): QuestionnaireValidation {
            return QuestionnaireValidation(
                pattern = raw.pattern,
                minLength = raw.minLength,
                maxLength = raw.maxLength,
                min = raw.min,
                max = raw.max,
                errorMessage = LocalizedStringResolver.resolve(
                    raw.errorMessage, language
                )
            )
        }
    }
}
