// PluginGeneratedSerialDescriptor and UnknownFieldException are published-internal in
// kotlinx-serialization, made for serializers like this one.
@file:Suppress("INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package com.pelleza.internal.networking.model

import com.pelleza.internal.ChannelFetchRequest
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * Converts ChannelFetchRequest to and from a four-element structure: two required strings followed
 * by two optional nullable strings. The bit for element i is 1 shl i in both the sequential and
 * the indexed paths.
 */
internal object `ChannelFetchRequest$$serializer` : GeneratedSerializer<ChannelFetchRequest> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor(
            "com.pelleza.internal.networking.model.ChannelFetchRequest",
            this,
            4
        ).apply {
            // channel_id and channel_secret are flagged not optional and are written on every
            // serialize call.
            addElement("channel_id", false)
            addElement("channel_secret", false)
            // previous_fetch_id and webview_fallback_id are flagged optional, and serialize can
            // leave them out.
            addElement("previous_fetch_id", true)
            addElement("webview_fallback_id", true)
        }

    /**
     * The list follows descriptor index order. Indices 2 and 3 are nullable, matching the nullable
     * decode and encode calls below.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            String.serializer(), String.serializer(), String.serializer().nullable,
            String.serializer().nullable
        )

    /**
     * Each element starts as null in a local and stays null if its key never arrives. Only the
     * mask records which keys were read.
     */
    override fun deserialize(decoder: Decoder): ChannelFetchRequest {
        val descriptor = descriptor
        var channelId: String? = null
        var channelSecret: String? = null
        var previousFetchId: String? = null
        var webviewFallbackId: String? = null
        var decodeSequentially = false
        // one bit per element read, handed to the constructor
        var seen0 = 0
        run {
            val compositeDecoder = decoder.beginStructure(descriptor)
            // Sequential mode reads all four elements in index order, so every bit is set at once.
            if (compositeDecoder.decodeSequentially()) {
                channelId = compositeDecoder.decodeStringElement(
                    descriptor,
                    0
                )
                channelSecret = compositeDecoder.decodeStringElement(
                    descriptor,
                    1
                )
                previousFetchId = compositeDecoder.decodeNullableSerializableElement(
                    descriptor,
                    2,
                    String.serializer()
                )
                webviewFallbackId = compositeDecoder.decodeNullableSerializableElement(
                    descriptor,
                    3,
                    String.serializer()
                )
                // 15 is 1 or 2 or 4 or 8, one bit for each of the four elements.
                seen0 = 15
                decodeSequentially = true
            }
            var done = decodeSequentially
            while (!done) {
                // Keys may come in any order and may repeat; a later occurrence overwrites the
                // local. For example, an input holding only channel_id and channel_secret ends
                // with seen0 = 1 or 2 = 3 and both optional fields null.
                when (val elementIndex = compositeDecoder.decodeElementIndex(descriptor)) {
                    0 -> {
                        channelId = compositeDecoder.decodeStringElement(descriptor, 0)
                        seen0 = seen0 or 1
                    }
                    1 -> {
                        channelSecret = compositeDecoder.decodeStringElement(descriptor, 1)
                        seen0 = seen0 or 2
                    }
                    2 -> {
                        // The value read so far is passed as the previous value for this element.
                        previousFetchId = compositeDecoder.decodeNullableSerializableElement(
                            descriptor,
                            2,
                            String.serializer(),
                            previousFetchId
                        )
                        seen0 = seen0 or 4
                    }
                    3 -> {
                        webviewFallbackId = compositeDecoder.decodeNullableSerializableElement(
                            descriptor,
                            3,
                            String.serializer(),
                            webviewFallbackId
                        )
                        seen0 = seen0 or 8
                    }
                    CompositeDecoder.DECODE_DONE -> done = true
                    else -> throw UnknownFieldException(elementIndex)
                }
            }
            compositeDecoder.endStructure(descriptor)
        }

        // The mask comes first, then the four values in descriptor order, so any null values reach
        // the constructor unchanged.
        return ChannelFetchRequest(
            seen0,
            channelId,
            channelSecret,
            previousFetchId,
            webviewFallbackId
        )
    }

    /**
     * The two required strings are written unconditionally, in index order.
     */
    override fun serialize(encoder: Encoder, value: ChannelFetchRequest) {
        val descriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        output.encodeStringElement(descriptor, 0, value.channelId)
        output.encodeStringElement(descriptor, 1, value.channelSecret)
        // A null previousFetchId is written only when the encoder asks for defaults. Otherwise the
        // key is left out, and decoding it again yields null with bit 4 unset.
        if (output.shouldEncodeElementDefault(descriptor, 2) || value.previousFetchId != null) {
            output.encodeNullableSerializableElement(
                descriptor,
                2,
                String.serializer(),
                value.previousFetchId
            )
        }
        // Works the same way as index 2: a non-null webviewFallbackId is always written, and a
        // null one only when the encoder asks for defaults.
        if (output.shouldEncodeElementDefault(descriptor, 3) || value.webviewFallbackId != null) {
            output.encodeNullableSerializableElement(
                descriptor,
                3,
                String.serializer(),
                value.webviewFallbackId
            )
        }
        output.endStructure(descriptor)
    }
}
