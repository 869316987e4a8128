// SerializationConstructorMarker is deprecated as an error for hand-written code; it marks the
// seen-mask constructor that the hand-written serializer calls, as in the plugin's output.
@file:Suppress("DEPRECATION_ERROR")

package com.pelleza.internal

import com.pelleza.internal.networking.model.`ChannelMessage$$serializer`
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException
import kotlinx.serialization.json.JsonObject

/**
 * A message on the webview channel, built by its serializer: bit n of seen0 tells that element n
 * was read. message_id is required; the three payloads are null when absent.
 */
@OptIn(InternalSerializationApi::class)
internal class ChannelMessage(
    seen0: Int,
    messageId: String?,
    event: JsonObject?,
    internalEvent: JsonObject?,
    result: JsonObject?,
    serializationConstructorMarker: SerializationConstructorMarker? = null,
) {
    init {
        if (seen0 and 0x1 != 0x1) throwMissingFieldException(seen0, 0x1, `ChannelMessage$$serializer`.descriptor)
    }

    val messageId: String = messageId!!
    val event: JsonObject? = event
    val internalEvent: JsonObject? = internalEvent
    val result: JsonObject? = result
}
