package me.didit.sdk.features.sandbox

/**
 * Sandbox scope filtering: maps scenario feature codes and session feature codes
 * to risk group ids, so only scenarios relevant to the session are surfaced.
 *
 *   - Empty derived groups for `scenario.features` means group-less; the scenario always shows.
 *   - Otherwise show the scenario iff ANY of `scenario.features` maps to a group in
 *     `relevantGroupIds`.
 */
internal object SandboxFeatureGroups {

  /** A risk group and the scenario feature codes that belong to it. */
  data class RiskFeatureGroup(val id: String, val features: List<String>)

  /**
   * Each scenario feature code should belong to one group. If a code is listed twice, the reverse
   * map below keeps only the later group id.
   */
  private val RISK_FEATURE_GROUPS = listOf(
    RiskFeatureGroup("document", listOf("ID_VERIFICATION")),
    RiskFeatureGroup("face", listOf("LIVENESS", "FACEMATCH")),
    RiskFeatureGroup("aml", listOf("AML")),
    RiskFeatureGroup("database_validation", listOf("DATABASE_VALIDATION")),
    RiskFeatureGroup("ip_analysis", listOf("LOCATION")),
    RiskFeatureGroup("poa", listOf("PROOF_OF_ADDRESS")),
    RiskFeatureGroup("nfc", listOf("NFC")),
    RiskFeatureGroup("phone", listOf("PHONE")),
    RiskFeatureGroup("email", listOf("EMAIL")),
    RiskFeatureGroup("kyb", listOf("KYB_DOCUMENTS", "KYB_REGISTRY", "KYB_KEY_PEOPLE")),
  )

  /** Flat reverse map: every scenario feature code → its group id. */
  private val FEATURE_TO_GROUP_ID: Map<String, String> = RISK_FEATURE_GROUPS
    .flatMap { group -> group.features.map { it to group.id } }
    .toMap()

  /** Session feature codes mapped to the group ids they make relevant. */
  private val SESSION_FEATURE_TO_GROUP_IDS: Map<String, List<String>> = mapOf(
    "OCR" to listOf("document"),
    "OCR_BACK" to listOf("document"),
    "NFC" to listOf("nfc"),
    "FACE" to listOf("face"),
    "LIVENESS" to listOf("face"),
    "AGE_ESTIMATION" to listOf("face"),
    "FACE_MATCH" to listOf("face"),
    "PHONE" to listOf("phone"),
    "PHONE_VERIFICATION" to listOf("phone"),
    "EMAIL" to listOf("email"),
    "EMAIL_VERIFICATION" to listOf("email"),
    "PROOF_OF_ADDRESS" to listOf("poa"),
    "AML" to listOf("aml"),
    "AML_MONITORING" to listOf("aml"),
    "IP_ANALYSIS" to listOf("ip_analysis"),
    "DATABASE_VALIDATION" to listOf("database_validation"),
    "KYB_REGISTRY" to listOf("kyb"),
    "KYB_DOCUMENTS" to listOf("kyb"),
    "KYB_KEY_PEOPLE" to listOf("kyb"),
    "KYB_COMPANY_AML" to listOf("kyb", "aml"),
  )

  /**
   * Resolve the set of group IDs relevant to a given session scope.
   *
   * @param sessionFeatures Feature codes of the session; codes without a mapping are ignored.
   */
  fun getRelevantRiskGroupIds(sessionFeatures: List<String>): Set<String> {
    val ids = mutableSetOf<String>()
    for (wire in sessionFeatures) {
      // Unmapped codes add nothing, and KYB_COMPANY_AML adds two groups. For example, [OCR,
      // KYB_COMPANY_AML, FOO] gives {document, kyb, aml}.
      SESSION_FEATURE_TO_GROUP_IDS[wire]?.let { ids.addAll(it) }
    }
    return ids
  }

  /**
   * Decides whether a scenario belongs to the session scope.
   *
   * - If none of `scenario.features` maps to a group, the scenario is group-less → always shown.
   * - Otherwise show the scenario iff ANY of its features maps to a group that's
   *   present in [relevantGroupIds]. Features whose group can't be resolved
   *   are dropped from the derived group set.
   */
  fun isScenarioInScope(scenario: SandboxScenario, relevantGroupIds: Set<String>): Boolean {
    // Codes missing from the reverse map are dropped, so [LIVENESS, FOO] derives {face}.
    val derivedGroups = scenario.features
      .mapNotNull { FEATURE_TO_GROUP_ID[it] }
      .toSet()
    // No features, or only unknown ones, means group-less, so the scenario is shown even when
    // relevantGroupIds is empty.
    if (derivedGroups.isEmpty()) return true
    // With an empty relevantGroupIds, every scenario that has a group is hidden.
    return derivedGroups.any { it in relevantGroupIds }
  }
}
