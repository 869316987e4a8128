/*
 * Maps "and" and "or" case-sensitively, and any other string, even "OR", becomes AND.
 */
package me.didit.sdk.models.session

enum class LogicOperator(val value: String) {
    AND("and"),
    OR("or");

    companion object {
        fun from(value: String): LogicOperator =
            entries.find { it.value == value } ?: AND
    }
}
