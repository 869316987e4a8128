package me.didit.sdk.models.session

/**
 * A branch defined by rules and a goto target.
 *
 * @property id Optional branch identifier
 * @property rules List of rules to evaluate
 * @property logic Operator for combining rules (AND/OR)
 * @property goto Target node ID
 */
data class Branch(
    val id: String?,
    val rules: List<BranchingRule>,
    val logic: LogicOperator,
    val goto: String
) {
    companion object {
        /**
         * Rules are converted in their raw order, so an empty raw list gives a branch with no
         * rules. A missing id stays null.
         */
        fun from(raw: BranchRaw): Branch = Branch(
            id = raw.id,
            rules = raw.rules.map(BranchingRule::from),
            logic = LogicOperator.from(raw.logic),
            goto = raw.goto
        )
    }
}
