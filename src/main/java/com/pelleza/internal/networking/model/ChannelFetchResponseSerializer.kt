// PluginGeneratedSerialDescriptor and UnknownFieldException are published-internal in
// kotlinx-serialization, made for serializers like this one.
@file:Suppress("INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package com.pelleza.internal.networking.model

import com.pelleza.internal.ChannelFetchResponse
import com.pelleza.internal.ChannelMessage
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * Converts ChannelFetchResponse to and from a structure with two required strings and an optional
 * messages list. The list's serializer is taken from index 2 of
 * ChannelFetchResponse.childSerializers, and this object reads it through .value every time it is
 * needed.
 */
internal object `ChannelFetchResponse$$serializer` : GeneratedSerializer<ChannelFetchResponse> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor(
            "com.pelleza.internal.networking.model.ChannelFetchResponse",
            this,
            3
        ).apply {
            // request_id and fetch_id are flagged not optional; messages, flagged optional, is the
            // only element serialize may skip.
            addElement("request_id", false)
            addElement("fetch_id", false)
            addElement("messages", true)
        }

    /**
     * Index 2 reuses the serializer held by the class's companion, so the list element's format is
     * set there rather than here.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            String.serializer(), String.serializer(),
            ChannelFetchResponse.childSerializers[2].value
        )

    /**
     * The lookup yields a serializer without a type argument, so both decode calls cast it to a
     * deserializer of List<ChannelMessage>.
     */
    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): ChannelFetchResponse {
        val descriptor = descriptor
        var requestId: String? = null
        var fetchId: String? = null
        var messages: List<ChannelMessage>? = null
        var decodeSequentially = false
        // one bit per element read, handed to the constructor
        var seen0 = 0
        run {
            val compositeDecoder = decoder.beginStructure(descriptor)
            if (compositeDecoder.decodeSequentially()) {
                requestId = compositeDecoder.decodeStringElement(
                    descriptor,
                    0
                )
                fetchId = compositeDecoder.decodeStringElement(
                    descriptor,
                    1
                )
                // In sequential mode messages is read like the strings, and the mask becomes 7 = 1
                // or 2 or 4.
                messages = compositeDecoder.decodeSerializableElement(
                    descriptor,
                    2,
                    ChannelFetchResponse.childSerializers[2].value as DeserializationStrategy<List<ChannelMessage>>
                )
                seen0 = 7
                decodeSequentially = true
            }
            var done = decodeSequentially
            while (!done) {
                // Indexed path: an input with request_id and fetch_id but no messages ends with
                // seen0 = 3 and messages still null.
                when (val elementIndex = compositeDecoder.decodeElementIndex(descriptor)) {
                    0 -> {
                        requestId = compositeDecoder.decodeStringElement(descriptor, 0)
                        seen0 = seen0 or 1
                    }
                    1 -> {
                        fetchId = compositeDecoder.decodeStringElement(descriptor, 1)
                        seen0 = seen0 or 2
                    }
                    2 -> {
                        // The list read so far is passed as the previous value, so a repeated
                        // messages key is decoded with it at hand.
                        messages = compositeDecoder.decodeSerializableElement(
                            descriptor,
                            2,
                            ChannelFetchResponse.childSerializers[2].value as DeserializationStrategy<List<ChannelMessage>>,
                            messages
                        )
                        seen0 = seen0 or 4
                    }
                    CompositeDecoder.DECODE_DONE -> done = true
                    else -> throw UnknownFieldException(elementIndex)
                }
            }
            compositeDecoder.endStructure(descriptor)
        }

        // messages is passed as decoded, including null when its key was absent.
        return ChannelFetchResponse(
            seen0,
            requestId,
            fetchId,
            messages
        )
    }

    /**
     * The same companion serializer is cast here to a serialization strategy for the list.
     */
    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: ChannelFetchResponse) {
        val descriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        output.encodeStringElement(descriptor, 0, value.requestId)
        output.encodeStringElement(descriptor, 1, value.fetchId)
        // The != check is structural list equality. Any empty list is therefore left out unless
        // the encoder asks for defaults, while a list with one or more messages is always written.
        if (output.shouldEncodeElementDefault(descriptor, 2) || value.messages != emptyList<ChannelMessage>()) {
            output.encodeSerializableElement(
                descriptor,
                2,
                ChannelFetchResponse.childSerializers[2].value as SerializationStrategy<List<ChannelMessage>>,
                value.messages
            )
        }
        output.endStructure(descriptor)
    }
}
