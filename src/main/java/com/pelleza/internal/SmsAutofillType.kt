package com.pelleza.internal

import kotlinx.serialization.Serializable

/** Which SMS verification API the webview fallback may use to fill in codes. */
@Serializable
internal enum class SmsAutofillType {
    NO_SMS_AUTOFILL,
}
