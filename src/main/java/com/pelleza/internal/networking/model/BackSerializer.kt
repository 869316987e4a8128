// PluginGeneratedSerialDescriptor and UnknownFieldException are published-internal in
// kotlinx-serialization, made for serializers like this one.
@file:Suppress("INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package com.pelleza.internal.networking.model

import com.pelleza.internal.Back
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * Converts Back to and from a structure with no elements. ClientEvent uses it for its optional
 * back element at index 3.
 */
internal object `Back$$serializer` : GeneratedSerializer<Back> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelleza.internal.networking.model.Back", this, 0)

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf()

    override fun deserialize(decoder: Decoder): Back {
        val descriptor = descriptor
        // no elements, so no bit is ever set
        val seen0 = 0
        run {
            val compositeDecoder = decoder.beginStructure(descriptor)
            // In sequential mode there is nothing to read. Otherwise the loop stops at
            // DECODE_DONE, and any element index at all throws UnknownFieldException, because this
            // structure has no valid index.
            var done = compositeDecoder.decodeSequentially()
            while (!done) {
                when (val elementIndex = compositeDecoder.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> done = true
                    else -> throw UnknownFieldException(elementIndex)
                }
            }
            compositeDecoder.endStructure(descriptor)
        }

        // The mask passed to the constructor is always 0.
        return Back(seen0)
    }

    /**
     * Opens and closes the structure with nothing between, so Json writes an empty object.
     */
    override fun serialize(encoder: Encoder, value: Back) {
        val descriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        output.endStructure(descriptor)
    }
}
