// PluginGeneratedSerialDescriptor and UnknownFieldException are published-internal in
// kotlinx-serialization, made for serializers like this one.
@file:Suppress("INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package com.pelleza.internal.workflow.model

import kotlinx.serialization.descriptors.SerialDescriptor

import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.GeneratedSerializer


import com.pelleza.internal.OAuthPollingDto

import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object `OAuthPollingDto$$serializer` : GeneratedSerializer<OAuthPollingDto> {
    /**
     * Both elements are nullable Long, each handled by Long.serializer() made nullable.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.pelleza.internal.workflow.model.OAuthPollingDto", this, 2).apply {
        addElement("interval_ms", true)
        addElement("max_duration_ms", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(Long.serializer().nullable, Long.serializer().nullable)
    }

    override fun deserialize(decoder: Decoder): OAuthPollingDto {
        val desc = descriptor
        val input = decoder.beginStructure(desc)
        // One bit per element index that was read
        var flags = 0
        var notDone = true

        var intervalMs: Long? = null
        var maxDurationMs: Long? = null

        // This path reads both indexes in order, so flags is 3 even when either value is null.
        if (input.decodeSequentially()) {
            intervalMs = input.decodeNullableSerializableElement(desc, 0, Long.serializer(), null)
            maxDurationMs = input.decodeNullableSerializableElement(desc, 1, Long.serializer(), null)
            flags = 3
        } else {
            while (notDone) {
                when (val i = input.decodeElementIndex(desc)) {
                    // Bit 0 marks interval_ms and bit 1 marks max_duration_ms, so reading only
                    // max_duration_ms gives 2. Any index other than 0, 1 or -1 throws
                    // UnknownFieldException.
                    0 -> { intervalMs = input.decodeNullableSerializableElement(desc, 0, Long.serializer(), intervalMs); flags = flags or 1 }
                    1 -> { maxDurationMs = input.decodeNullableSerializableElement(desc, 1, Long.serializer(), maxDurationMs); flags = flags or 2 }
                    CompositeDecoder.DECODE_DONE -> notDone = false
                    else -> throw UnknownFieldException(i)
                }
            }
        }
        input.endStructure(desc)
        return OAuthPollingDto(flags, intervalMs, maxDurationMs)
    }

    override fun serialize(encoder: Encoder, value: OAuthPollingDto) {
        val desc = descriptor
        val output = encoder.beginStructure(desc)
        // Each value is written only when it is non-null or the format asks for defaults, so a
        // null field can be absent from the output.
        if (output.shouldEncodeElementDefault(desc, 0) || value.intervalMs != null) {
            output.encodeNullableSerializableElement(desc, 0, Long.serializer(), value.intervalMs)
        }
        if (output.shouldEncodeElementDefault(desc, 1) || value.maxDurationMs != null) {
            output.encodeNullableSerializableElement(desc, 1, Long.serializer(), value.maxDurationMs)
        }
        output.endStructure(desc)
    }
}
