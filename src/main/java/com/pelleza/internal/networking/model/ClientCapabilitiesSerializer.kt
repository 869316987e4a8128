// PluginGeneratedSerialDescriptor and UnknownFieldException are published-internal in
// kotlinx-serialization, made for serializers like this one.
@file:Suppress("INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package com.pelleza.internal.networking.model

import com.pelleza.internal.ClientCapabilities
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * Converts ClientCapabilities to and from a structure with two optional booleans. The two booleans
 * are not treated alike on output: disable_custom_tabs is written when true, and
 * supports_eager_start is written when false.
 */
internal object `ClientCapabilities$$serializer` : GeneratedSerializer<ClientCapabilities> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor(
            "com.pelleza.internal.networking.model.ClientCapabilities",
            this,
            2
        ).apply {
            // Both elements are flagged optional, so an empty structure decodes without error.
            addElement("disable_custom_tabs", true)
            addElement("supports_eager_start", true)
        }

    /**
     * Index order matches the descriptor: disable_custom_tabs first, then supports_eager_start.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(Boolean.serializer(), Boolean.serializer())

    override fun deserialize(decoder: Decoder): ClientCapabilities {
        val descriptor = descriptor
        // Unlike the nullable fields in the other structures, both locals start as false. A
        // missing key therefore reaches the constructor as false with its bit unset.
        var disableCustomTabs: Boolean = false
        var supportsEagerStart: Boolean = false
        var decodeSequentially = false
        // one bit per element read, handed to the constructor
        var seen0 = 0
        run {
            val compositeDecoder = decoder.beginStructure(descriptor)
            // Sequential mode reads both booleans in order and sets the mask to 3 = 1 or 2.
            if (compositeDecoder.decodeSequentially()) {
                disableCustomTabs = compositeDecoder.decodeBooleanElement(
                    descriptor,
                    0
                )
                supportsEagerStart = compositeDecoder.decodeBooleanElement(
                    descriptor,
                    1
                )
                seen0 = 3
                decodeSequentially = true
            }
            var done = decodeSequentially
            while (!done) {
                // Indexed path: an input holding only supports_eager_start true gives seen0 = 2,
                // supportsEagerStart true and disableCustomTabs false.
                when (val elementIndex = compositeDecoder.decodeElementIndex(descriptor)) {
                    0 -> {
                        disableCustomTabs = compositeDecoder.decodeBooleanElement(descriptor, 0)
                        seen0 = seen0 or 1
                    }
                    1 -> {
                        supportsEagerStart = compositeDecoder.decodeBooleanElement(descriptor, 1)
                        seen0 = seen0 or 2
                    }
                    CompositeDecoder.DECODE_DONE -> done = true
                    else -> throw UnknownFieldException(elementIndex)
                }
            }
            compositeDecoder.endStructure(descriptor)
        }

        // The constructor receives the mask together with both booleans.
        return ClientCapabilities(
            seen0,
            disableCustomTabs,
            supportsEagerStart
        )
    }

    /**
     * With defaults off, a value with disableCustomTabs false and supportsEagerStart true writes
     * no keys at all. A value with true and false writes both keys.
     */
    override fun serialize(encoder: Encoder, value: ClientCapabilities) {
        val descriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        // disableCustomTabs is written only when it is true, unless the encoder asks for defaults.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.disableCustomTabs) {
            output.encodeBooleanElement(descriptor, 0, value.disableCustomTabs)
        }
        // The test is negated here: supportsEagerStart is written only when it is false, unless
        // the encoder asks for defaults.
        if (output.shouldEncodeElementDefault(descriptor, 1) || !value.supportsEagerStart) {
            output.encodeBooleanElement(descriptor, 1, value.supportsEagerStart)
        }
        output.endStructure(descriptor)
    }
}
