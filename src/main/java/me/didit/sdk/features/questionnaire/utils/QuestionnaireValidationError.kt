package me.didit.sdk.features.questionnaire.utils

import android.content.Context
import me.didit.sdk.R

/**
 * Validation error for a questionnaire answer.
 * The message is resolved from the given [Context] on each call, so it follows the current locale/configuration.
 */
sealed class QuestionnaireValidationError {
    /**
     * InvalidFormat returns its stored text unchanged, so that text is not resolved against this
     * context. Its fieldName is not used in the message.
     */
    fun getMessage(context: Context): String = when (this) {
        is Required -> context.getString(R.string.questionnaire_validation_required, fieldName)
        is InvalidEmail -> context.getString(R.string.questionnaire_validation_invalid_email)
        is InvalidPhoneNumber -> context.getString(R.string.questionnaire_validation_invalid_phone)
        is InvalidAddress -> context.getString(R.string.questionnaire_validation_invalid_address, missingField)
        is MissingAdditionalText -> context.getString(R.string.questionnaire_validation_missing_details, fieldName)
        is InvalidFormat -> message
    }

    data class Required(val fieldName: String) : QuestionnaireValidationError()

    data object InvalidEmail : QuestionnaireValidationError()

    data object InvalidPhoneNumber : QuestionnaireValidationError()

    /**
     * missingField goes into the message as given, so it should already be a display label, like
     * the ones validateAddress returns.
     */
    data class InvalidAddress(val missingField: String) : QuestionnaireValidationError()

    data class MissingAdditionalText(val fieldName: String) : QuestionnaireValidationError()

    /** Value violates the question's validation rules (length, regex pattern or min/max bounds). */
    data class InvalidFormat(val fieldName: String, val message: String) : QuestionnaireValidationError()
}
