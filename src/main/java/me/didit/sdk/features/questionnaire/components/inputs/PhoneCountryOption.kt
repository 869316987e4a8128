package me.didit.sdk.features.questionnaire.components.inputs

/** View-layer representation of a picker entry. */
internal data class PhoneCountryOption(
    val code: String,
    val callingCode: String,
    val dropdownLabel: String,
)
