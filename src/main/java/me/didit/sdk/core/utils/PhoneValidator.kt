package me.didit.sdk.core.utils

/**
 * Phone number validation utilities.
 *
 * Stores the phone as country callingCode + user-entered digits only (no country code inside the
 * national string). Format for API: "+" + callingCode + nationalDigits (E.164).
 */
object PhoneValidator {

  /**
   * Format phone number for API (E.164 format) from national digits only.
   *
   * @param phoneNumber Digits for the national part; non-digit characters are dropped.
   * @param callingCode ISO country calling code (e.g. "33" for FR).
   * @return Formatted as +[callingCode][digits], e.g. "+33612345678".
   */
  fun formatForAPI(phoneNumber: String, callingCode: String): String {
    // Non-digits are dropped, so "6 12-34-56-78" becomes "612345678". A leading "+" or trunk "0"
    // typed by the user is dropped or kept the same way. callingCode is inserted unfiltered and
    // must be bare digits, or the result gains a second "+".
    val digitsOnly = phoneNumber.filter { it.isDigit() }
    // Example: ("612345678", "33") gives "+33612345678".
    return "+$callingCode$digitsOnly"
  }

  /**
   * Get display string for phone number.
   *
   * @param phoneNumber National part of the number, shown as given.
   * @param callingCode ISO country calling code.
   * @return Formatted as (+[callingCode]) [phoneNumber], e.g. "(+33) 612345678".
   */
  fun formatForDisplay(phoneNumber: String, callingCode: String): String {
    // Unlike formatForAPI, the national part is shown as typed, with spaces or dashes kept.
    return "(+$callingCode) $phoneNumber"
  }

  /**
   * Validate the digit count of the national number against the range for the calling code.
   */
  fun validate(phoneNumber: String, callingCode: String): Boolean {
    // Only digits count, so "612 345 678" has length 9 and passes for "33". Empty or digit-free
    // input has length 0 and fails every range, since no minimum is below 4.
    val digitsOnly = phoneNumber.filter { it.isDigit() }

    // Lookup is an exact string match. "+33" or " 33" misses its entry and falls back to
    // defaultRange. Unlisted codes such as "377" fall back the same way.
    val (minLength, maxLength) = countryRules[callingCode] ?: defaultRange
    // Both ends are inclusive: "39" accepts 9, 10 or 11 digits.
    return digitsOnly.length in minLength..maxLength
  }

  /** Country-specific national digit length range (without calling code or "+"). */
  private val countryRules = mapOf(
    // North America (+1)
    "1" to (10 to 10),

    // Europe
    "33" to (9 to 9),
    "34" to (9 to 9),
    "39" to (9 to 11),
    "44" to (10 to 10),
    "49" to (6 to 13),
    "41" to (9 to 9),
    "43" to (4 to 13),
    "32" to (8 to 9),
    "31" to (9 to 9),
    "351" to (9 to 9),
    "30" to (10 to 10),
    "46" to (7 to 13),
    "47" to (8 to 8),
    "45" to (8 to 8),
    "358" to (6 to 11),
    "48" to (9 to 9),
    "420" to (9 to 9),
    "421" to (9 to 9),
    "36" to (8 to 9),
    "40" to (9 to 9),

    // Asia-Pacific
    "91" to (10 to 10),
    "86" to (11 to 11),
    "81" to (10 to 10),
    "82" to (9 to 10),
    "84" to (9 to 10),
    "61" to (9 to 9),
    "64" to (8 to 10),
    "63" to (10 to 10),
    "62" to (9 to 12),
    "60" to (9 to 10),
    "65" to (8 to 8),
    "66" to (9 to 9),

    // Latin America
    "52" to (10 to 10),
    "55" to (10 to 11),
    "54" to (10 to 11),
    "51" to (9 to 9),
    "53" to (8 to 8),
    "56" to (9 to 9),
    "57" to (10 to 10),
    "58" to (10 to 10),

    // Others
    "7" to (10 to 10),
    "20" to (10 to 10),
    "27" to (9 to 9),
    "90" to (10 to 10),
    "92" to (10 to 10),
    "93" to (9 to 9),
    "94" to (9 to 9),
    "98" to (10 to 10),
    "95" to (7 to 10),

    // Africa
    "212" to (9 to 9),
    "213" to (9 to 9),
    "216" to (8 to 8),
    "218" to (9 to 9),
    "220" to (7 to 7),
    "221" to (9 to 9),
    "223" to (8 to 8),
    "224" to (9 to 9),
    "225" to (10 to 10),
    "226" to (8 to 8),
    "227" to (8 to 8),
    "228" to (8 to 8),
    "229" to (8 to 8),
    "230" to (7 to 8),
    "231" to (7 to 8),
    "232" to (8 to 8),
    "233" to (9 to 9),
    "234" to (10 to 10),
    "237" to (9 to 9),
    "238" to (7 to 7),
    "239" to (7 to 7),
    "240" to (9 to 9),
    "241" to (7 to 7),
    "242" to (9 to 9),
    "243" to (9 to 9),
    "244" to (9 to 9),
    "245" to (7 to 7),
    "248" to (7 to 7),
    "249" to (9 to 9),
    "250" to (9 to 9),
    "251" to (9 to 9),
    "252" to (7 to 8),
    "253" to (6 to 6),
    "254" to (9 to 9),
    "255" to (9 to 9),
    "256" to (9 to 9),
    "257" to (8 to 8),
    "258" to (9 to 9),
    "260" to (9 to 9),
    "261" to (9 to 9),
    "263" to (9 to 9),
    "265" to (7 to 9),
    "266" to (8 to 8),
    "267" to (7 to 8),
    "268" to (7 to 8),
    "269" to (7 to 7),

    // Southern Europe / Central Europe
    "352" to (8 to 11),
    "353" to (9 to 9),
    "354" to (7 to 9),
    "355" to (8 to 9),
    "356" to (8 to 8),
    "357" to (8 to 8),
    "359" to (8 to 9),
    "370" to (8 to 8),
    "371" to (8 to 8),
    "372" to (7 to 8),
    "373" to (8 to 8),
    "374" to (8 to 8),
    "375" to (9 to 10),
    "376" to (6 to 6),
    "380" to (9 to 9),
    "381" to (8 to 9),
    "382" to (8 to 8),
    "385" to (8 to 9),
    "386" to (8 to 8),
    "387" to (8 to 8),
    "389" to (8 to 8),

    // Central Asia
    "993" to (8 to 8),
    "994" to (9 to 9),
    "995" to (9 to 9),
    "996" to (9 to 9),
    "998" to (9 to 9),

    // Central & South America
    "501" to (7 to 7),
    "502" to (8 to 8),
    "503" to (8 to 8),
    "504" to (8 to 8),
    "505" to (8 to 8),
    "506" to (8 to 8),
    "507" to (7 to 8),
    "509" to (8 to 8),
    "591" to (8 to 8),
    "592" to (7 to 7),
    "593" to (9 to 9),
    "595" to (9 to 9),
    "597" to (6 to 7),
    "598" to (8 to 8),
    "599" to (7 to 7),

    // East & South Asia
    "852" to (8 to 8),
    "853" to (8 to 8),
    "855" to (8 to 9),
    "856" to (8 to 10),
    "880" to (10 to 10),
    "886" to (9 to 9),

    // Middle East
    "960" to (7 to 7),
    "961" to (7 to 8),
    "962" to (8 to 9),
    "963" to (9 to 9),
    "964" to (10 to 10),
    "965" to (8 to 8),
    "966" to (9 to 9),
    "967" to (9 to 9),
    "968" to (8 to 8),
    "970" to (9 to 9),
    "971" to (9 to 9),
    "972" to (9 to 9),
    "973" to (8 to 8),
    "974" to (8 to 8),
    "975" to (8 to 8),
    "976" to (8 to 8),
    "977" to (10 to 10),
    "992" to (9 to 9),
  )

  /**
   * Applies to any calling code without an entry in countryRules.
   */
  private val defaultRange = 6 to 12
}
