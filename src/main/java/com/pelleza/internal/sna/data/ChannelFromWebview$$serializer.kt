// PluginGeneratedSerialDescriptor and UnknownFieldException are published-internal in
// kotlinx-serialization, made for serializers like this one.
@file:Suppress("INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package com.pelleza.internal.sna.data

import kotlinx.serialization.descriptors.SerialDescriptor

import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.GeneratedSerializer


import com.pelleza.internal.sna.data.ChannelFromWebview

import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serializer for [ChannelFromWebview].
 */
internal object `ChannelFromWebview$$serializer` : GeneratedSerializer<ChannelFromWebview> {
    /**
     * Element names are the wire keys, and their order fixes indexes 0 to 2 below. All three are
     * read and written as strings, including polling_interval_ms.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.pelleza.internal.sna.data.ChannelFromWebview", this, 3).apply {
        addElement("id", false)
        addElement("secret", false)
        addElement("polling_interval_ms", false)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), String.serializer(), String.serializer())

    override fun deserialize(decoder: Decoder): ChannelFromWebview {
        val desc = descriptor
        val input = decoder.beginStructure(desc)
        var id: String? = null
        var secret: String? = null
        var pollingIntervalMs: String? = null
        // This path reads every index in order without calling decodeElementIndex, so all three bits are set and
        // flags is 7.
        if (input.decodeSequentially()) {
            id = input.decodeStringElement(desc, 0)
            secret = input.decodeStringElement(desc, 1)
            pollingIntervalMs = input.decodeStringElement(desc, 2)
            input.endStructure(desc)
            return ChannelFromWebview(7, id, secret, pollingIntervalMs)
        }
        // One bit per element index that was read
        var flags = 0; var notDone = true
        // decodeElementIndex returns the next index. -1 ends the loop and any other unknown index
        // throws UnknownFieldException. For example, reading only id and secret gives flags 3.
        while (notDone) {
            when (val i = input.decodeElementIndex(desc)) {
                0 -> { id = input.decodeStringElement(desc, 0); flags = flags or 1 }
                1 -> { secret = input.decodeStringElement(desc, 1); flags = flags or 2 }
                2 -> { pollingIntervalMs = input.decodeStringElement(desc, 2); flags = flags or 4 }
                CompositeDecoder.DECODE_DONE -> notDone = false
                else -> throw UnknownFieldException(i)
            }
        }
        input.endStructure(desc)
        return ChannelFromWebview(flags, id, secret, pollingIntervalMs)
    }

    override fun serialize(encoder: Encoder, value: ChannelFromWebview) {
        val desc = descriptor
        val output = encoder.beginStructure(desc)
        output.encodeStringElement(desc, 0, value.id)
        output.encodeStringElement(desc, 1, value.secret)
        output.encodeStringElement(desc, 2, value.pollingIntervalMs)
        output.endStructure(desc)
    }
}
