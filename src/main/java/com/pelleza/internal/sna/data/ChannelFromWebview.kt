// SerializationConstructorMarker is deprecated as an error for hand-written code; it marks the
// seen-mask constructor that the hand-written serializer calls, as in the plugin's output.
@file:Suppress("DEPRECATION_ERROR")

package com.pelleza.internal.sna.data

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * The channel the webview fallback talks back through, built by its serializer: bit n of seen0
 * tells that element n was read. All three are required.
 */
@Serializable(with = `ChannelFromWebview$$serializer`::class)
@OptIn(InternalSerializationApi::class)
internal class ChannelFromWebview(
    seen0: Int,
    id: String?,
    secret: String?,
    pollingIntervalMs: String?,
    serializationConstructorMarker: SerializationConstructorMarker? = null,
) {
    init {
        if (seen0 and 0x7 != 0x7) throwMissingFieldException(seen0, 0x7, `ChannelFromWebview$$serializer`.descriptor)
    }

    val id: String = id!!
    val secret: String = secret!!
    val pollingIntervalMs: String = pollingIntervalMs!!
}
