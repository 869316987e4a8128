/*
 * Turns a raw required-if condition into typed form: each raw rule becomes a BranchingRule, and
 * the logic text becomes a LogicOperator.
 */
package me.didit.sdk.models.session

data class RequiredIf(
    val rules: List<BranchingRule>,
    val logic: LogicOperator
) {
    companion object {
        fun from(raw: RequiredIfRaw): RequiredIf {
            return RequiredIf(
                rules = raw.rules.map { BranchingRule.from(it) },
                logic = LogicOperator.from(raw.logic)
            )
        }
    }
}
