/*
 * Converts a raw questionnaire node into a GraphNode, resolving its title, description,
 * placeholder, choice labels and validation text for one language, with "en" as the default.
 * Missing optional wire fields get fallback values. Required-if rules, conditions and branches are
 * converted by their own from methods. hasBranches lets routing tell nodes that have branches from
 * nodes that only use next.
 */
package me.didit.sdk.models.session

/**
 * A single node in the questionnaire graph — one question the user will be asked.
 */
data class GraphNode(
  val elementType: QuestionType,
  val isRequired: Boolean,
  val title: String?,
  val description: String?,
  val placeholder: String?,
  val choices: List<QuestionnaireChoice>?,
  val maxFiles: Int,
  val requiredIf: RequiredIf?,
  val condition: Condition?,
  val next: String?,
  val branches: List<Branch>?,
  val validation: QuestionnaireValidation? = null,
) {
  /**
   * Whether this node has any branches for routing.
   */
  val hasBranches: Boolean get() = !branches.isNullOrEmpty()

  internal companion object {
    fun from(raw: GraphNodeRaw, language: String = "en"): GraphNode {
      val choices: ArrayList<QuestionnaireChoice>? = raw.choices?.let { rawChoices ->
        ArrayList<QuestionnaireChoice>(rawChoices.size).apply {
          // A label that cannot be resolved for the language becomes an empty string, so each raw
          // choice still yields exactly one choice, in the same order.
          rawChoices.forEach { rawChoice ->
            val label = LocalizedStringResolver.resolve(rawChoice.label, language) ?: ""
            add(
              QuestionnaireChoice(
                rawChoice.value,
                label = label,
                value = rawChoice.value,
                requiresTextInput = rawChoice.requiresTextInput ?: false,
              ),
            )
          }
        }
      }
      // An element type that QuestionType.from does not recognize falls back to SHORT_TEXT, and a
      // missing maxFiles becomes 1.
      return GraphNode(
        elementType = QuestionType.from(raw.elementType) ?: QuestionType.SHORT_TEXT,
        isRequired = raw.isRequired,
        title = LocalizedStringResolver.resolve(raw.title, language),
        description = LocalizedStringResolver.resolve(raw.description, language),
        placeholder = LocalizedStringResolver.resolve(raw.placeholder, language),
        choices = choices,
        maxFiles = raw.maxFiles ?: 1,
        requiredIf = raw.requiredIf?.let(RequiredIf::from),
        condition = raw.condition?.let(Condition::from),
        next = raw.next,
        branches = raw.branches?.let { rawBranches ->
          ArrayList<Branch>(rawBranches.size).apply {
            rawBranches.forEach { add(Branch.from(it)) }
          }
        },
        validation = raw.validation?.let { QuestionnaireValidation.from(it, language) },
      )
    }
  }
}
