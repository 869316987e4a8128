package me.didit.sdk.features.questionnaire.utils

import me.didit.sdk.models.session.Branch
import me.didit.sdk.models.session.BranchingRule
import me.didit.sdk.models.session.Condition
import me.didit.sdk.models.session.ConditionOperator
import me.didit.sdk.models.session.GraphNode
import me.didit.sdk.models.session.LogicOperator
import me.didit.sdk.models.session.QuestionnaireAnswerValue
import me.didit.sdk.models.session.QuestionnaireGraph
import me.didit.sdk.models.session.QuestionnaireQuestion
import me.didit.sdk.models.session.RequiredIf
import me.didit.sdk.models.session.RuleValue

/**
 * Evaluates graph-based branching logic for questionnaire visibility, branching, and validation.
 *
 * Supports both legacy flat conditions and graph-based conditionals.
 */
object ConditionEvaluator {

    // =========================================================================
    // Public API
    // =========================================================================

    /**
     * Determine if a question is visible given current answers.
     * Graph mode takes precedence over legacy condition mode.
     */
    fun isQuestionVisible(
        question: QuestionnaireQuestion,
        graph: QuestionnaireGraph?,
        answers: Map<String, QuestionnaireAnswerValue>,
        visibleNodeIds: Set<String>? = null
    ): Boolean {
        val nodeId = question.nodeId

        // Graph mode: use pre-computed visible nodes or compute them
        if (graph != null && nodeId != null) {
            // A precomputed set saves walking the graph once per question, but it must come from
            // the same answers map.
            val nodeIds = visibleNodeIds ?: getVisibleNodeIds(graph, answers)
            // In graph mode a node must be reachable and also pass its own condition. The
            // question's legacy condition is ignored here.
            if (!nodeIds.contains(nodeId)) return false

            val node = graph.nodes[nodeId]
            val nodeCondition = node?.condition
            if (nodeCondition != null) {
                return evaluateCondition(nodeCondition, answers)
            }
            return true
        }

        // Legacy mode: evaluate question-level condition
        val legacyCondition = question.condition
        if (legacyCondition != null) {
            return evaluateCondition(legacyCondition, answers)
        }

        return true
    }

    /**
     * Determine if a field is required based on static + computed requirements.
     */
    fun isFieldRequired(
        staticRequired: Boolean,
        requiredIf: RequiredIf?,
        answers: Map<String, QuestionnaireAnswerValue>
    ): Boolean {
        // Static requirement wins, so requiredIf is not evaluated.
        if (staticRequired) return true
        return evaluateRequiredIf(requiredIf, answers)
    }

    /**
     * Get next node after evaluating branching logic.
     * Falls back to the node's `next` if no branch matches.
     */
    fun getNextNodeId(
        currentNodeId: String,
        nodes: Map<String, GraphNode>,
        answers: Map<String, QuestionnaireAnswerValue>
    ): String? {
        // An unknown current id yields null, which ends the walk in getVisibleNodeIds.
        val currentNode = nodes[currentNodeId] ?: return null

        currentNode.branches?.let { branches ->
            for (branch in branches) {
                // Branches are tried in order and the first match wins. A branch with no rules
                // always matches, so any branch listed after one is never reached.
                if (evaluateBranch(branch, answers)) {
                    return branch.goto
                }
            }
        }

        // With no matching branch this falls back to next; null ends the graph.
        return currentNode.next
    }

    /**
     * Build the set of currently visible node IDs by walking the graph.
     *
     * Walks from the start node, evaluating branches,
     * stopping at unanswered nodes that have branches (branching boundary).
     */
    fun getVisibleNodeIds(
        graph: QuestionnaireGraph,
        answers: Map<String, QuestionnaireAnswerValue>
    ): Set<String> {
        val visited = mutableSetOf<String>()
        var currentId: String? = graph.startNode

        while (currentId != null) {
            // Guards against cycles in the graph; a revisited node ends the walk instead of
            // looping forever.
            if (visited.contains(currentId)) break
            visited.add(currentId)

            // A start or next id with no matching node ends the walk; that id is still in the
            // result.
            val node = graph.nodes[currentId] ?: break

            if (node.hasBranches) {
                // An unanswered branching node is itself kept visible, but the walk stops there
                // because its successor depends on the answer. The answer is looked up by node id,
                // so answers for branching nodes must be keyed by that id.
                if (!hasNodeAnswer(currentId, answers)) break
                currentId = getNextNodeId(currentId, graph.nodes, answers)
            } else {
                currentId = node.next
            }
        }

        return visited
    }

    // =========================================================================
    // Condition Evaluation
    // =========================================================================

    /**
     * Evaluate a question/node's visibility condition.
     * Condition uses AND/OR logic across its rules.
     */
    fun evaluateCondition(
        condition: Condition?,
        answers: Map<String, QuestionnaireAnswerValue>
    ): Boolean {
        if (condition == null || condition.rules.isEmpty()) return true

        val results = condition.rules.map { evaluateRule(it, answers) }
        return when (condition.logic) {
            LogicOperator.AND -> results.all { it }
            LogicOperator.OR -> results.any { it }
        }
    }

    /**
     * Evaluate a branch's rules with AND/OR logic.
     */
    fun evaluateBranch(
        branch: Branch,
        answers: Map<String, QuestionnaireAnswerValue>
    ): Boolean {
        // Empty rules mean an unconditional branch, matching the empty-condition case in
        // evaluateCondition.
        if (branch.rules.isEmpty()) return true

        val results = branch.rules.map { evaluateRule(it, answers) }
        return when (branch.logic) {
            LogicOperator.AND -> results.all { it }
            LogicOperator.OR -> results.any { it }
        }
    }

    /**
     * Evaluate required_if conditions for a field.
     * Returns false if no required_if is defined.
     */
    fun evaluateRequiredIf(
        requiredIf: RequiredIf?,
        answers: Map<String, QuestionnaireAnswerValue>
    ): Boolean {
        // Unlike visibility, an empty rule set here means not required.
        if (requiredIf == null || requiredIf.rules.isEmpty()) return false

        val results = requiredIf.rules.map { evaluateRule(it, answers) }
        return when (requiredIf.logic) {
            LogicOperator.AND -> results.all { it }
            LogicOperator.OR -> results.any { it }
        }
    }

    /**
     * Evaluate a single branching rule against current answers.
     *
     * When the field's answer is null/empty the rule is still evaluated,
     * because the structural operators `is_empty` / `is_not_empty` describe
     * exactly that case. All other operators do not match an unanswered field.
     */
    fun evaluateRule(
        rule: BranchingRule,
        answers: Map<String, QuestionnaireAnswerValue>
    ): Boolean {
        val fieldValue = answers[rule.field]
        val ruleValue = rule.value

        // Absent and empty answers are treated alike. So NOT_EQUALS and NOT_IN are false on an
        // empty field rather than true.
        if (fieldValue == null || fieldValue.isEmpty()) {
            return evaluateNullValue(rule.operator)
        }

        return when (rule.operator) {
            ConditionOperator.EQUALS -> isEqual(fieldValue, ruleValue)
            ConditionOperator.NOT_EQUALS -> !isEqual(fieldValue, ruleValue)
            ConditionOperator.CONTAINS -> contains(fieldValue, ruleValue)
            ConditionOperator.GREATER_THAN -> compareNumeric(fieldValue, ruleValue) { a, b -> a > b }
            ConditionOperator.GREATER_THAN_OR_EQUALS -> compareNumeric(fieldValue, ruleValue) { a, b -> a >= b }
            ConditionOperator.LESS_THAN -> compareNumeric(fieldValue, ruleValue) { a, b -> a < b }
            ConditionOperator.LESS_THAN_OR_EQUALS -> compareNumeric(fieldValue, ruleValue) { a, b -> a <= b }
            ConditionOperator.IN -> isIn(fieldValue, ruleValue)
            ConditionOperator.NOT_IN -> !isIn(fieldValue, ruleValue)
            // Only non-empty answers reach this point, so this is always false and the next branch
            // is always true.
            ConditionOperator.IS_EMPTY -> fieldValue.isEmpty()
            ConditionOperator.IS_NOT_EMPTY -> !fieldValue.isEmpty()
        }
    }

    /**
     * Operator semantics for a `null` / empty field value. Only `is_empty`
     * matches; every other operator, including `is_not_empty`, does not.
     */
    private fun evaluateNullValue(operator: ConditionOperator): Boolean = when (operator) {
        ConditionOperator.IS_EMPTY -> true
        ConditionOperator.IS_NOT_EMPTY -> false
        else -> false
    }

    /**
     * Check if a node has an answer.
     */
    private fun hasNodeAnswer(
        nodeId: String,
        answers: Map<String, QuestionnaireAnswerValue>
    ): Boolean {
        // A missing answer and an empty answer both count as unanswered.
        val answer = answers[nodeId] ?: return false
        return !answer.isEmpty()
    }

    // =========================================================================
    // Operator Implementations
    // =========================================================================

    /**
     * Equality comparison. Handles MultipleChoice set equality and string comparison.
     */
    private fun isEqual(fieldValue: QuestionnaireAnswerValue, ruleValue: RuleValue?): Boolean {
        // This is only reached with a non-empty answer, so a null rule value makes EQUALS false
        // and NOT_EQUALS true.
        if (ruleValue == null) return fieldValue.isEmpty()

        // MultipleChoice equality: compare sets
        if (fieldValue is QuestionnaireAnswerValue.MultipleChoice && ruleValue is RuleValue.ArrayValue) {
            // Order and duplicates are ignored: ["a","b","a"] equals ["b","a"].
            return fieldValue.values.toSet() == ruleValue.value.toSet()
        }

        // A side with no string form compares as the empty string.
        val fieldStr = fieldValue.stringValue ?: ""
        val ruleStr = ruleValue.stringValue ?: ""
        return fieldStr == ruleStr
    }

    /**
     * Case-insensitive "contains" check.
     * Works with string answers and array answers (MultipleChoice).
     */
    private fun contains(fieldValue: QuestionnaireAnswerValue, ruleValue: RuleValue?): Boolean {
        val ruleStr = ruleValue?.stringValue ?: return false

        // Array answer: check if any item contains the substring
        val arrayValue = fieldValue.arrayValue
        // An empty array falls through to the string check below.
        if (arrayValue.isNotEmpty()) {
            // Matches on a case-insensitive substring of any item: "Other" contains "ot".
            return arrayValue.any { item -> item.lowercase().contains(ruleStr.lowercase()) }
        }

        // String answer: check if it contains the substring
        val fieldStr = fieldValue.stringValue ?: return false
        return fieldStr.lowercase().contains(ruleStr.lowercase())
    }

    /**
     * Numeric comparison. Only works when both values are numeric.
     * For MultipleChoice, compares count of selections.
     */
    private fun compareNumeric(
        fieldValue: QuestionnaireAnswerValue,
        ruleValue: RuleValue?,
        comparison: (Double, Double) -> Boolean
    ): Boolean {
        // A rule value with no numeric form never matches any comparison.
        val ruleNum = ruleValue?.doubleValue ?: return false

        val fieldNum = when (fieldValue) {
            is QuestionnaireAnswerValue.Number -> fieldValue.value
            is QuestionnaireAnswerValue.MultipleChoice -> fieldValue.values.size.toDouble()
            is QuestionnaireAnswerValue.Text -> fieldValue.value.toDoubleOrNull() ?: return false
            else -> return false
        }

        return comparison(fieldNum, ruleNum)
    }

    /**
     * Check if field answer is in the rule's value array.
     * For MultipleChoice, checks if ANY selected value is in the array.
     */
    private fun isIn(fieldValue: QuestionnaireAnswerValue, ruleValue: RuleValue?): Boolean {
        val ruleArray = ruleValue?.arrayValue ?: return false

        // MultipleChoice: check if any selected value is in the array
        val arrayValue = fieldValue.arrayValue
        if (arrayValue.isNotEmpty()) {
            // True on any overlap; matching is exact and case-sensitive, unlike CONTAINS.
            return arrayValue.any { it in ruleArray }
        }

        // Single value: check if it's in the array
        val fieldStr = fieldValue.stringValue ?: return false
        return fieldStr in ruleArray
    }
}
