package me.didit.sdk.models.session

/**
 * Phone number data collected by the phone verification step.
 */
data class PhoneNumberData(
    /** ISO 3166-1 alpha-2 country code (e.g., "CO") */
    var countryCode: String = "",
    /** Calling code without + (e.g., "57") */
    var callingCode: String = "",
    /** Phone number */
    var number: String = ""
){
    /** Formatted value: +{callingCode} {number} */
    val displayValue: String get() = "+$callingCode $number"

    /** Whether the phone data is empty */
    val isEmpty: Boolean get() = number.trim().isEmpty()
}
