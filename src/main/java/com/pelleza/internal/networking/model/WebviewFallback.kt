/*
 * Decodes a webview fallback: a required url plus an optional ID, SMS autofill type, background
 * and channel.
 */
package com.pelleza.internal.networking.model

import com.pelleza.internal.SmsAutofillType
import com.pelleza.internal.WebviewFallbackBackground
import com.pelleza.internal.sna.data.ChannelFromWebview
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When fields are missing, the ID and channel become null, the SMS type NO_SMS_AUTOFILL and the
 * background DEFAULT.
 */
@Serializable
internal class WebviewFallback(
    @SerialName("url")
    val url: String,
    @SerialName("webview_fallback_id")
    val webviewFallbackId: String? = null,
    @SerialName("android_sms_verification_api_type")
    val androidSmsVerificationApiType: SmsAutofillType = SmsAutofillType.NO_SMS_AUTOFILL,
    @SerialName("webview_fallback_background")
    val webviewFallbackBackground: WebviewFallbackBackground = WebviewFallbackBackground.DEFAULT,
    @SerialName("channel_from_webview")
    val channelFromWebview: ChannelFromWebview? = null,
)
