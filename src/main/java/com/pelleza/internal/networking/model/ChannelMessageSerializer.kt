// PluginGeneratedSerialDescriptor and UnknownFieldException are published-internal in
// kotlinx-serialization, made for serializers like this one.
@file:Suppress("INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package com.pelleza.internal.networking.model

import com.pelleza.internal.ChannelMessage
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
import kotlinx.serialization.json.JsonObject

/**
 * Converts ChannelMessage to and from a structure with a required message_id and three optional
 * JSON objects. Each object is carried as a JsonObject without further typing, so its contents are
 * not checked here.
 */
internal object `ChannelMessage$$serializer` : GeneratedSerializer<ChannelMessage> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor(
            "com.pelleza.internal.networking.model.ChannelMessage",
            this,
            4
        ).apply {
            // message_id is the only element flagged not optional, and serialize always writes it.
            addElement("message_id", false)
            // event, internal_event and result are optional. Each is decoded and encoded through a
            // nullable JsonObject serializer.
            addElement("event", true)
            addElement("internal_event", true)
            addElement("result", true)
        }

    /**
     * Indices 1 to 3 use JsonObject.serializer().nullable, which lets a JSON null decode to a null
     * field.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            String.serializer(),
            JsonObject.serializer().nullable,
            JsonObject.serializer().nullable,
            JsonObject.serializer().nullable
        )

    /**
     * All four locals start as null, and the mask alone shows which keys were present.
     */
    override fun deserialize(decoder: Decoder): ChannelMessage {
        val descriptor = descriptor
        var messageId: String? = null
        var event: JsonObject? = null
        var internalEvent: JsonObject? = null
        var result: JsonObject? = null
        var decodeSequentially = false
        // one bit per element read, handed to the constructor
        var seen0 = 0
        run {
            val compositeDecoder = decoder.beginStructure(descriptor)
            // Sequential mode reads the four elements in index order and then sets every bit.
            if (compositeDecoder.decodeSequentially()) {
                messageId = compositeDecoder.decodeStringElement(
                    descriptor,
                    0
                )
                event = compositeDecoder.decodeNullableSerializableElement(
                    descriptor,
                    1,
                    JsonObject.serializer()
                )
                internalEvent = compositeDecoder.decodeNullableSerializableElement(
                    descriptor,
                    2,
                    JsonObject.serializer()
                )
                result = compositeDecoder.decodeNullableSerializableElement(
                    descriptor,
                    3,
                    JsonObject.serializer()
                )
                // 15 is 1 or 2 or 4 or 8, covering message_id, event, internal_event and result.
                seen0 = 15
                decodeSequentially = true
            }
            var done = decodeSequentially
            while (!done) {
                // Indexed path: for example, an input holding message_id and result only gives
                // seen0 = 1 or 8 = 9, with event and internalEvent left null. Any index outside 0
                // to 3, apart from DECODE_DONE, throws UnknownFieldException.
                when (val elementIndex = compositeDecoder.decodeElementIndex(descriptor)) {
                    0 -> {
                        messageId = compositeDecoder.decodeStringElement(descriptor, 0)
                        seen0 = seen0 or 1
                    }
                    1 -> {
                        // Indices 1, 2 and 3 are handled the same way: the object read so far is
                        // passed as the previous value, and the element's bit, 1 shl index, is
                        // set.
                        event = compositeDecoder.decodeNullableSerializableElement(
                            descriptor,
                            1,
                            JsonObject.serializer(),
                            event
                        )
                        seen0 = seen0 or 2
                    }
                    2 -> {
                        internalEvent = compositeDecoder.decodeNullableSerializableElement(
                            descriptor,
                            2,
                            JsonObject.serializer(),
                            internalEvent
                        )
                        seen0 = seen0 or 4
                    }
                    3 -> {
                        result = compositeDecoder.decodeNullableSerializableElement(
                            descriptor,
                            3,
                            JsonObject.serializer(),
                            result
                        )
                        seen0 = seen0 or 8
                    }
                    CompositeDecoder.DECODE_DONE -> done = true
                    else -> throw UnknownFieldException(elementIndex)
                }
            }
            compositeDecoder.endStructure(descriptor)
        }

        // The mask and the four values are passed in descriptor order. Absent objects arrive as
        // null.
        return ChannelMessage(
            seen0,
            messageId,
            event,
            internalEvent,
            result
        )
    }

    /**
     * message_id is written first and unconditionally. Each of the three objects then goes through
     * the same null check.
     */
    override fun serialize(encoder: Encoder, value: ChannelMessage) {
        val descriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        output.encodeStringElement(descriptor, 0, value.messageId)
        // A null event is written only when the encoder asks for defaults; otherwise the key is
        // left out of the output.
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.event != null) {
            output.encodeNullableSerializableElement(
                descriptor,
                1,
                JsonObject.serializer(),
                value.event
            )
        }
        if (output.shouldEncodeElementDefault(descriptor, 2) || value.internalEvent != null) {
            output.encodeNullableSerializableElement(
                descriptor,
                2,
                JsonObject.serializer(),
                value.internalEvent
            )
        }
        // Same rule for result. With defaults off, a message carrying only an id and a result is
        // written with two keys.
        if (output.shouldEncodeElementDefault(descriptor, 3) || value.result != null) {
            output.encodeNullableSerializableElement(
                descriptor,
                3,
                JsonObject.serializer(),
                value.result
            )
        }
        output.endStructure(descriptor)
    }
}
