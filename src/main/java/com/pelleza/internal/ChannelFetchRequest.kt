// SerializationConstructorMarker is deprecated as an error for hand-written code; it marks the
// seen-mask constructor that the hand-written serializer calls, as in the plugin's output.
@file:Suppress("DEPRECATION_ERROR")

package com.pelleza.internal

import com.pelleza.internal.networking.model.`ChannelFetchRequest$$serializer`
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * Built by its serializer: bit n of seen0 tells that element n was read. channel_id and
 * channel_secret are required; the two ids are null when absent.
 */
@OptIn(InternalSerializationApi::class)
internal class ChannelFetchRequest(
    seen0: Int,
    channelId: String?,
    channelSecret: String?,
    previousFetchId: String?,
    webviewFallbackId: String?,
    serializationConstructorMarker: SerializationConstructorMarker? = null,
) {
    init {
        if (seen0 and 0x3 != 0x3) throwMissingFieldException(seen0, 0x3, `ChannelFetchRequest$$serializer`.descriptor)
    }

    val channelId: String = channelId!!
    val channelSecret: String = channelSecret!!
    val previousFetchId: String? = previousFetchId
    val webviewFallbackId: String? = webviewFallbackId
}
