/*
 * Checks questionnaire answers against required flags, per-type rules and each question's
 * validation constraints, and turns failures into QuestionnaireValidationError values.
 * validateQuestionnaire computes the visible graph node ids once and passes every section through
 * validateSection. validateSection drops the uuids from the pairs built by validateSectionFields.
 * validateSectionFields skips display-only and hidden questions and calls validateQuestion on the
 * rest. validateQuestion returns at most one error: the required check first, then type-specific
 * checks, then validateFormat. Visibility and required-if conditions are decided by
 * ConditionEvaluator from answers keyed by graph node id, while each question's own answer is
 * looked up by uuid.
 */
package me.didit.sdk.features.questionnaire.utils

import android.content.Context
import me.didit.sdk.R
import me.didit.sdk.core.utils.PhoneValidator
import me.didit.sdk.models.session.AddressData
import me.didit.sdk.models.session.PhoneNumberData
import me.didit.sdk.models.session.QuestionType
import me.didit.sdk.models.session.Questionnaire
import me.didit.sdk.models.session.QuestionnaireAnswerValue
import me.didit.sdk.models.session.QuestionnaireGraph
import me.didit.sdk.models.session.QuestionnaireQuestion
import me.didit.sdk.models.session.QuestionnaireSection

/**
 * Validates questionnaire answers.
 */
object QuestionnaireValidator {

    /** Email regex pattern. */
    private val EMAIL_PATTERN = Regex("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,64}")

    /**
     * Validate a single question.
     * Returns a non-null [QuestionnaireValidationError] if invalid, null if valid.
     */
    fun validateQuestion(
        question: QuestionnaireQuestion,
        answer: QuestionnaireAnswerValue?,
        allAnswers: Map<String, QuestionnaireAnswerValue>,
        context: Context,
    ): QuestionnaireValidationError? {
        // Display-only items never yield an error, even when validateQuestion is called directly
        // instead of through validateSectionFields.
        if (question.type.isDisplayOnly) return null

        // Required-if rules are evaluated against allAnswers, so whether this question is required
        // can depend on other answers.
        val required = ConditionEvaluator.isFieldRequired(
            question.isRequired,
            question.requiredIf,
            allAnswers,
        )
        // Emptiness is decided by the answer value's own isEmpty, and a null answer also counts as
        // missing.
        if (required && (answer == null || answer.isEmpty())) {
            return QuestionnaireValidationError.Required(question.title)
        }

        // An empty answer that is not required passes, and none of the type or format checks run
        // on it.
        if (answer == null || answer.isEmpty()) return null

        // Type-specific validation
        when (question.type) {
            QuestionType.EMAIL -> {
                // A non-Text answer gives null here, so the email check is skipped rather than
                // failed.
                val emailStr = (answer as? QuestionnaireAnswerValue.Text)?.value?.trim()
                if (!emailStr.isNullOrEmpty() && !isValidEmail(emailStr)) {
                    return QuestionnaireValidationError.InvalidEmail
                }
            }
            QuestionType.PHONE -> {
                val phone = (answer as? QuestionnaireAnswerValue.Phone)?.value
                if (phone != null && !phone.isEmpty && !isValidPhone(phone)) {
                    return QuestionnaireValidationError.InvalidPhoneNumber
                }
            }
            QuestionType.ADDRESS -> {
                // Address completeness is enforced only when the question is required, so a partly
                // filled optional address passes this step.
                if (answer is QuestionnaireAnswerValue.Address && required) {
                    val addressError = validateAddress(answer.value, context)
                    if (addressError != null) {
                        // The error carries the localized label of the first missing field, for
                        // example the street label when both street and city are blank.
                        return QuestionnaireValidationError.InvalidAddress(addressError)
                    }
                }
            }
            QuestionType.SINGLE_CHOICE, QuestionType.DROPDOWN -> {
                if (answer is QuestionnaireAnswerValue.SingleChoice && question.choices != null) {
                    // A selected value that matches no choice imposes no extra-text requirement.
                    val choice = question.choices.find { it.value == answer.value }
                    if (choice != null && choice.requiresTextInput) {
                        val text = answer.additionalText?.trim()
                        if (text.isNullOrEmpty()) {
                            return QuestionnaireValidationError.MissingAdditionalText(question.title)
                        }
                    }
                }
            }
            QuestionType.MULTIPLE_CHOICE -> {
                if (answer is QuestionnaireAnswerValue.MultipleChoice && question.choices != null && question.choices.isNotEmpty()) {
                    // If any selected choice needs text input, the single shared additionalText
                    // must be filled, however many such choices are selected.
                    val hasOtherSelected = question.choices.any { it.value in answer.values && it.requiresTextInput }
                    if (hasOtherSelected) {
                        val text = answer.additionalText?.trim()
                        if (text.isNullOrEmpty()) {
                            return QuestionnaireValidationError.MissingAdditionalText(question.title)
                        }
                    }
                }
            }
            QuestionType.CONSENT -> {
                if (required) {
                    // Consent counts as given only for a BooleanValue that is true; a false value
                    // or any other answer type fails a required consent with the Required error.
                    val accepted = (answer as? QuestionnaireAnswerValue.BooleanValue)?.value ?: false
                    if (!accepted) {
                        return QuestionnaireValidationError.Required(question.title)
                    }
                }
            }
            else -> { /* No type-specific validation */ }
        }

        // Validation rule constraints: minLength, maxLength, pattern, min, max
        validateFormat(question, answer, context)?.let { return it }

        return null
    }

    /** Maximum input length that is checked against a pattern. */
    private const val MAX_PATTERN_INPUT_LENGTH = 4096

    /**
     * Full-match a regex pattern against a value with safety limits.
     * Returns true if the value matches entirely (entire string matches, not just a substring).
     */
    fun matchesFullPattern(pattern: String, value: String): Boolean {
        // Values longer than the limit fail before the pattern is compiled, so a 5000-character
        // value is rejected even if the pattern would match it.
        if (value.length > MAX_PATTERN_INPUT_LENGTH) return false
        return try {
            // matches needs the whole string to match, so "[0-9]{3}" accepts "123" but rejects
            // "1234"; an exception from bad pattern syntax is caught and counted as a match.
            Regex(pattern).matches(value)
        } catch (_: Exception) {
            // If the regex is invalid, skip validation rather than blocking the user
            true
        }
    }

    /**
     * Extract a numeric value from a QuestionnaireAnswerValue for min/max validation.
     * Returns null for non-numeric types.
     */
    fun numericValue(answer: QuestionnaireAnswerValue): Double? {
        // Text is trimmed before parsing, so " 42 " gives 42.0, while "42abc" gives null and the
        // bound checks are skipped.
        return when (answer) {
            is QuestionnaireAnswerValue.Number -> answer.value
            is QuestionnaireAnswerValue.Text -> answer.value.trim().toDoubleOrNull()
            else -> null
        }
    }

    /**
     * Validate format constraints from the question's validation rules.
     * Checks minLength, maxLength, pattern, min, max against the answer value.
     */
    fun validateFormat(
        question: QuestionnaireQuestion,
        answer: QuestionnaireAnswerValue,
        context: Context,
    ): QuestionnaireValidationError? {
        val validation = question.validation ?: return null
        // When the question defines errorMessage, it replaces the generic text for every
        // constraint failure, so the message does not say which constraint failed.
        val customMessage = validation.errorMessage
            ?: context.getString(R.string.questionnaire_validation_invalid_format)

        // Length and pattern checks apply only to Text answers and use the untrimmed value, so
        // surrounding spaces count toward the length and must fit the pattern.
        if (answer is QuestionnaireAnswerValue.Text) {
            val textValue = answer.value

            // minLength check (strict less-than)
            if (validation.minLength != null && textValue.length < validation.minLength) {
                // Length bounds are inclusive: with minLength 3, a 3-character value passes and a
                // 2-character value fails.
                return QuestionnaireValidationError.InvalidFormat(
                    fieldName = question.title,
                    message = customMessage,
                )
            }

            // maxLength check (strict greater-than)
            if (validation.maxLength != null && textValue.length > validation.maxLength) {
                return QuestionnaireValidationError.InvalidFormat(
                    fieldName = question.title,
                    message = customMessage,
                )
            }

            // pattern / regex check (full-match)
            val pattern = validation.pattern
            // A null or empty pattern means there is no pattern constraint.
            if (!pattern.isNullOrEmpty() && !matchesFullPattern(pattern, textValue)) {
                return QuestionnaireValidationError.InvalidFormat(
                    fieldName = question.title,
                    message = customMessage,
                )
            }
        }

        // min / max numeric bounds
        if (validation.min != null || validation.max != null) {
            // Bounds apply to Number answers and to Text that parses as a number; with min 18,
            // "17" fails and "18" passes, while "abc" passes because numericVal is null.
            val numericVal = numericValue(answer)

            if (numericVal != null) {
                if (validation.min != null && numericVal < validation.min) {
                    return QuestionnaireValidationError.InvalidFormat(
                        fieldName = question.title,
                        message = customMessage,
                    )
                }
                if (validation.max != null && numericVal > validation.max) {
                    return QuestionnaireValidationError.InvalidFormat(
                        fieldName = question.title,
                        message = customMessage,
                    )
                }
            }
        }

        return null
    }

    /** Validate entire questionnaire. */
    fun validateQuestionnaire(
        questionnaire: Questionnaire,
        answers: Map<String, QuestionnaireAnswerValue>,
        context: Context,
    ): List<QuestionnaireValidationError> {
        val errors = mutableListOf<QuestionnaireValidationError>()
        // Visible ids are computed once per questionnaire when a graph exists; without a graph,
        // null is passed on and ConditionEvaluator decides visibility without it.
        val visibleNodeIds = questionnaire.graph?.let {
            ConditionEvaluator.getVisibleNodeIds(it, answers)
        }
        questionnaire.sections.forEach { section ->
            val sectionErrors = validateSection(
                section = section,
                answers = answers,
                graph = questionnaire.graph,
                visibleNodeIds = visibleNodeIds,
                context = context,
            )
            // Errors keep the section order and the question order within each section.
            errors.addAll(sectionErrors)
        }
        return errors
    }

    /** Validate section. */
    fun validateSection(
        section: QuestionnaireSection,
        answers: Map<String, QuestionnaireAnswerValue>,
        graph: QuestionnaireGraph? = null,
        visibleNodeIds: Set<String>? = null,
        context: Context,
    ): List<QuestionnaireValidationError> {
        // Only the errors are returned, in the same order; callers that need to know which
        // question failed use validateSectionFields.
        return validateSectionFields(
            section = section,
            answers = answers,
            graph = graph,
            visibleNodeIds = visibleNodeIds,
            context = context,
        ).map { it.second }
    }

    /**
     * Validate section fields, pairing each error with the question's uuid. [answers] is keyed by
     * question uuid; conditions (visibility, required-if) read [answersByNodeId], keyed by graph
     * node id as their rules are.
     */
    fun validateSectionFields(
        section: QuestionnaireSection,
        answers: Map<String, QuestionnaireAnswerValue>,
        graph: QuestionnaireGraph? = null,
        visibleNodeIds: Set<String>? = null,
        context: Context,
        answersByNodeId: Map<String, QuestionnaireAnswerValue> = answers,
    ): List<Pair<String, QuestionnaireValidationError>> {
        val errors = mutableListOf<Pair<String, QuestionnaireValidationError>>()
        section.items.forEach { question ->
            if (question.type.isDisplayOnly) return@forEach
            // Hidden questions are never validated, so a required question behind an unmet
            // condition does not produce an error.
            if (!ConditionEvaluator.isQuestionVisible(question, graph, answersByNodeId, visibleNodeIds)) return@forEach
            // The question's answer is read by uuid while conditions read answersByNodeId; both
            // are the same map unless the caller passes a separate one.
            val answer = answers[question.uuid]
            val error = validateQuestion(question, answer, answersByNodeId, context)
            if (error != null) {
                // Each question adds at most one pair, because validateQuestion returns on its
                // first failure.
                errors.add(question.uuid to error)
            }
        }
        return errors
    }

    /** Validate an email string. */
    fun isValidEmail(email: String): Boolean {
        val trimmed = email.trim()
        // Whitespace-only input is rejected before the regex runs.
        if (trimmed.isEmpty()) return false
        return EMAIL_PATTERN.matches(trimmed)
    }

    /** Validate a phone number. */
    fun isValidPhone(phone: PhoneNumberData): Boolean {
        // Formatting is stripped for the digit count, so "(12) 3" has only 3 digits and is
        // rejected; PhoneValidator still receives the original number together with the calling
        // code.
        val digits = phone.number.replace(Regex("[^0-9]"), "")
        if (digits.isEmpty() || digits.length < 4) return false
        return PhoneValidator.validate(phone.number, phone.callingCode)
    }

    /** Validate address; returns the label of the first missing field, or null if complete. */
    fun validateAddress(address: AddressData, context: Context): String? {
        // Fields are checked in a fixed order (street, city, state, postal code, country) and only
        // the first empty one is reported; trimming makes whitespace-only fields count as empty.
        if (address.street.trim().isEmpty()) return context.getString(R.string.questionnaire_address_street)
        if (address.city.trim().isEmpty()) return context.getString(R.string.questionnaire_address_city)
        if (address.state.trim().isEmpty()) return context.getString(R.string.questionnaire_address_state)
        if (address.postalCode.trim().isEmpty()) return context.getString(R.string.questionnaire_address_postal_code)
        if (address.country.trim().isEmpty()) return context.getString(R.string.questionnaire_address_country)
        return null
    }
}
