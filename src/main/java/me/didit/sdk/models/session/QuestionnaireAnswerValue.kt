/*
 * Holds one questionnaire answer as a closed set of typed variants, so every `when` over it must
 * cover each case. Callers can test emptiness, read string, list or extra-text views, and build
 * the map sent for submission, where each non-null result nests the answer under a "value" key.
 */
package me.didit.sdk.models.session

import me.didit.sdk.core.utils.CountryUtils

sealed class QuestionnaireAnswerValue {
    data class Text(val value: String) : QuestionnaireAnswerValue()
    data class Number(val value: Double) : QuestionnaireAnswerValue()
    data class BooleanValue(val value: Boolean) : QuestionnaireAnswerValue()
    data class Phone(val value: PhoneNumberData) : QuestionnaireAnswerValue()
    data class Address(val value: AddressData) : QuestionnaireAnswerValue()
    data class SingleChoice(val value: String, val extraText: String? = null) : QuestionnaireAnswerValue()
    data class MultipleChoice(val values: List<String>, val extraText: String? = null) : QuestionnaireAnswerValue()
    data class Files(val value: List<QuestionnaireFileInfo>) : QuestionnaireAnswerValue()
    data object Empty : QuestionnaireAnswerValue()

    /**
     * Text holding only whitespace counts as empty. Number and BooleanValue never do, while Phone
     * and Address defer to their data's own isEmpty check.
     */
    fun isEmpty(): Boolean {
        return when (this) {
            is Text -> value.trim().isEmpty()
            is Number -> false
            is BooleanValue -> false
            is Phone -> value.isEmpty
            is Address -> value.isEmpty
            is SingleChoice -> value.isEmpty()
            is MultipleChoice -> values.isEmpty()
            is Files -> value.isEmpty()
            Empty -> true
        }
    }

    /**
     * Phone, Address, Files and Empty give null. MultipleChoice joins with a bare comma, so ["a",
     * "b"] becomes "a,b".
     */
    val stringValue: String?
        get() = when (this) {
            is Text -> value
            is Number -> value.toString()
            is BooleanValue -> value.toString()
            is SingleChoice -> value
            is MultipleChoice -> values.joinToString(",")
            else -> null
        }

    /**
     * Single choice and text are wrapped in a one-element list so callers can treat them like
     * multiple choice. All other variants give an empty list.
     */
    val arrayValue: List<String>
        get() = when (this) {
            is MultipleChoice -> values
            is SingleChoice -> listOf(value)
            is Text -> listOf(value)
            else -> emptyList()
        }

    val additionalText: String?
        get() = when (this) {
            is SingleChoice -> extraText
            is MultipleChoice -> extraText
            else -> null
        }

    /**
     * The question argument is not read here. Files and Empty give null rather than a map.
     */
    fun toSubmissionValue(question: QuestionnaireQuestion): Map<String, Any>? {
        return when (this) {
            is Text -> mapOf("value" to value)
            is Number -> mapOf("value" to value)
            is BooleanValue -> mapOf("value" to value)
            is Phone -> mapOf(
                "value" to mapOf(
                    "countryCode" to value.countryCode,
                    "callingCode" to value.callingCode,
                    "number" to value.number
                )
            )
            is Address -> {
                // When alpha2ToAlpha3 returns null for a country, the country string is sent
                // exactly as stored.
                val alpha3 = CountryUtils.alpha2ToAlpha3(value.country) ?: value.country
                mapOf(
                    "value" to mapOf(
                        "street" to value.street,
                        "streetExtraInfo" to value.streetExtraInfo,
                        "city" to value.city,
                        "state" to value.state,
                        "postalCode" to value.postalCode,
                        "country" to alpha3
                    )
                )
            }
            is SingleChoice -> {
                val map = mutableMapOf<String, Any>("value" to value)
                // The "text" key is added whenever extraText is non-null, so an empty string still
                // produces it.
                extraText?.let { map["text"] = it }
                map
            }
            is MultipleChoice -> {
                val map = mutableMapOf<String, Any>("value" to values)
                extraText?.let { map["text"] = it }
                map
            }
            is Files -> null
            Empty -> null
        }
    }
}
