/*
 * Maps each wire string of a branching rule's operator to an enum constant; BranchingRule.from
 * falls back to EQUALS when the lookup finds no match.
 */
package me.didit.sdk.models.session

/**
 * Operators for condition rule evaluation in the branching engine.
 */
enum class ConditionOperator(val value: String) {
    EQUALS("equals"),
    NOT_EQUALS("not_equals"),
    CONTAINS("contains"),
    GREATER_THAN("greater_than"),
    GREATER_THAN_OR_EQUALS("greater_than_or_equals"),
    LESS_THAN("less_than"),
    LESS_THAN_OR_EQUALS("less_than_or_equals"),
    IN("in"),
    NOT_IN("not_in"),
    IS_EMPTY("is_empty"),
    IS_NOT_EMPTY("is_not_empty");

    companion object {
        /**
         * The match is exact and case-sensitive, so "Equals" returns null.
         */
        fun from(value: String): ConditionOperator? = entries.find { it.value == value }
    }
}
