/*
 * Wraps a session's map of country codes to document settings and answers which countries and
 * document types are enabled; instances come from raw wire data through from. Lookups uppercase
 * the given code, so they only find keys stored in uppercase. The country count and single-country
 * checks re-filter the whole map on every access.
 */
package me.didit.sdk.models.session

import me.didit.sdk.models.DocumentType

data class DocumentsAllowed(val countries: Map<String, CountryDocuments>) {

  // ---- Accessors ------------------------------------------------------------

  /** Country codes that have at least one enabled document. */
  fun allowedCountryCodes(): List<String> =
    countries.entries.filter { it.value.enabledDocumentTypes(it.key).isNotEmpty() }
      .map { it.key }
      .toList()

  fun documents(countryCode: String): CountryDocuments? =
    countries[countryCode.uppercase()]

  fun enabledDocuments(countryCode: String): List<DocumentType> =
    countries[countryCode.uppercase()]?.enabledDocumentTypes(countryCode) ?: emptyList()

  val countryCount: Int get() = allowedCountryCodes().size

  /**
   * Null both when no country has an enabled document and when two or more do.
   */
  val singleCountryCode: String?
    get() = allowedCountryCodes().singleOrNull()

  fun isDocumentEnabled(type: DocumentType, countryCode: String): Boolean =
    countries[countryCode.uppercase()]?.isEnabled(type) ?: false

  /** Exactly one country is allowed. */
  val isSingleCountry: Boolean get() = countryCount == 1

  // ---- Factory --------------------------------------------------------------

  companion object {
    fun from(raw: Map<String, CountryDocumentsRaw>?): DocumentsAllowed? {
      // A null or empty raw map yields null rather than an instance with no countries.
      if (raw.isNullOrEmpty()) return null
      val mapped = raw.mapValues { (_, value) -> CountryDocuments.from(value) }
      return DocumentsAllowed(mapped)
    }
  }
}
