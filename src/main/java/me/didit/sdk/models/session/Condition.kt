package me.didit.sdk.models.session

/**
 * A condition made of rules combined by a logic operator.
 *
 * @property rules List of rules to evaluate
 * @property logic Operator for combining rules (AND/OR)
 */
data class Condition(
    val rules: List<BranchingRule>,
    val logic: LogicOperator
) {
    companion object {
        /**
         * Same conversion as Branch.from, without id or goto. Rules keep their raw order.
         */
        fun from(raw: ConditionRaw): Condition = Condition(
            rules = raw.rules.map(BranchingRule::from),
            logic = LogicOperator.from(raw.logic)
        )
    }
}
