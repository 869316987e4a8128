/*
 * Gives one typed form to a rule value read from JSON, which may be a boolean, number, string,
 * string array or null. The from function picks the case, and three computed views convert any
 * case to text, a number or a string list. Callers can then compare values without checking which
 * case they hold.
 */
package me.didit.sdk.models.session

import com.google.gson.JsonElement

sealed class RuleValue {
    data class StringValue(val value: String) : RuleValue()
    data class IntValue(val value: Int) : RuleValue()
    data class DoubleValue(val value: Double) : RuleValue()
    data class BoolValue(val value: Boolean) : RuleValue()
    data class ArrayValue(val value: List<String>) : RuleValue()
    data object NullValue : RuleValue()

    /**
     * Arrays are joined with commas, so ["a","b"] gives "a,b"; only NullValue gives null.
     */
    val stringValue: String?
        get() = when (this) {
            is StringValue -> value
            is IntValue -> value.toString()
            is DoubleValue -> value.toString()
            is BoolValue -> value.toString()
            is ArrayValue -> value.joinToString(",")
            NullValue -> null
        }

    /**
     * Booleans map to 1.0 or 0.0 and arrays to their size, so ["a","b"] gives 2.0; a string that
     * does not parse as a number gives null.
     */
    val doubleValue: Double?
        get() = when (this) {
            is IntValue -> value.toDouble()
            is DoubleValue -> value
            is StringValue -> value.toDoubleOrNull()
            is BoolValue -> if (value) 1.0 else 0.0
            is ArrayValue -> value.size.toDouble()
            NullValue -> null
        }

    /**
     * A single string becomes a one-item list; numbers, booleans and NullValue give an empty list.
     */
    val arrayValue: List<String>
        get() = when (this) {
            is ArrayValue -> value
            is StringValue -> listOf(value)
            else -> emptyList()
        }

    companion object {
        fun from(element: JsonElement?): RuleValue {
            // A missing element and a JSON null both end up as NullValue.
            if (element == null || element.isJsonNull) return NullValue
            return when {
                element.isJsonPrimitive -> {
                    val primitive = element.asJsonPrimitive
                    when {
                        primitive.isBoolean -> BoolValue(primitive.asBoolean)
                        primitive.isNumber -> {
                            val num = primitive.asNumber
                            // Whole numbers within Int range become IntValue, anything else stays a DoubleValue
                            if (num.toDouble() == num.toLong().toDouble() &&
                                num.toLong() in Int.MIN_VALUE.toLong()..Int.MAX_VALUE.toLong()) {
                                IntValue(num.toInt())
                            } else {
                                DoubleValue(num.toDouble())
                            }
                        }
                        primitive.isString -> StringValue(primitive.asString)
                        else -> NullValue
                    }
                }
                element.isJsonArray -> {
                    // Only string entries are kept
                    val arr = element.asJsonArray.mapNotNull {
                        if (it.isJsonPrimitive && it.asJsonPrimitive.isString) {
                            it.asString
                        } else null
                    }
                    ArrayValue(arr)
                }
                else -> NullValue
            }
        }
    }
}
