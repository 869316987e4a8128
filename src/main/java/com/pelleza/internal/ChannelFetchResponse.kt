// SerializationConstructorMarker is deprecated as an error for hand-written code; it marks the
// seen-mask constructor that the hand-written serializer calls, as in the plugin's output.
@file:Suppress("DEPRECATION_ERROR")

package com.pelleza.internal

import com.pelleza.internal.networking.model.`ChannelFetchResponse$$serializer`
import com.pelleza.internal.networking.model.`ChannelMessage$$serializer`
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * Built by its serializer: bit n of seen0 tells that element n was read. request_id and fetch_id
 * are required; messages is empty when absent.
 */
@OptIn(InternalSerializationApi::class)
internal class ChannelFetchResponse(
    seen0: Int,
    requestId: String?,
    fetchId: String?,
    messages: List<ChannelMessage>?,
    serializationConstructorMarker: SerializationConstructorMarker? = null,
) {
    init {
        if (seen0 and 0x3 != 0x3) throwMissingFieldException(seen0, 0x3, `ChannelFetchResponse$$serializer`.descriptor)
    }

    val requestId: String = requestId!!
    val fetchId: String = fetchId!!
    val messages: List<ChannelMessage> = if (seen0 and 0x4 == 0) emptyList() else messages!!

    companion object {
        /** The element serializers by descriptor index. */
        val childSerializers: Array<Lazy<KSerializer<*>>> = arrayOf(
            lazyOf(String.serializer()),
            lazyOf(String.serializer()),
            lazy { ListSerializer(`ChannelMessage$$serializer`) },
        )
    }
}
