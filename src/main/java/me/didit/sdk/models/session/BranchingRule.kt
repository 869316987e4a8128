package me.didit.sdk.models.session

/**
 * A single condition rule for branching.
 *
 * @property field The field to evaluate
 * @property operator The comparison operator
 * @property value The value to compare against
 */
data class BranchingRule(
    val field: String,
    val operator: ConditionOperator,
    val value: RuleValue?
) {
    companion object {
        /**
         * An unknown operator string falls back to EQUALS instead of failing, so a misspelled
         * operator silently becomes an equality check.
         */
        fun from(raw: BranchingRuleRaw): BranchingRule = BranchingRule(
            field = raw.field,
            operator = ConditionOperator.from(raw.operatorValue) ?: ConditionOperator.EQUALS,
            value = RuleValue.from(raw.value)
        )
    }
}
