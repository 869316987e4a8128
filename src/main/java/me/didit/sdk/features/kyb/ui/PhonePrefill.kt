package me.didit.sdk.features.kyb.ui

/** Calling code, country code and national number used to prefill a phone input. */
internal data class PhonePrefill(val callingCode: String, val alpha2Code: String, val nationalNumber: String)
