package me.didit.sdk.features.kyb.ui

/** Normalizes one part of a party fingerprint: trimmed and
 *  lowercased so comparisons ignore surrounding whitespace and case. */
private object PartyFingerprintNormalizer : (String) -> CharSequence {

  /**
   * Example: "  Jane DOE " becomes "jane doe". The (String) -> CharSequence shape fits a
   * joinToString transform.
   */
  override fun invoke(it: String): CharSequence = it.trim().lowercase()
}
