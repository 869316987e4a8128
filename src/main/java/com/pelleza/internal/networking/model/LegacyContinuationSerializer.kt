// PluginGeneratedSerialDescriptor and UnknownFieldException are published-internal in
// kotlinx-serialization, made for serializers like this one.
@file:Suppress("INVISIBLE_REFERENCE")

package com.pelleza.internal.networking.model

import com.pelleza.internal.LegacyContinuation
import kotlinx.serialization.InternalSerializationApi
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
 * Converts a LegacyContinuation to and from a structure holding one required string element,
 * oauth_state_id, at index 0. serialize writes the oauthStateId property as that string.
 * deserialize reads it either in sequential mode or by index, records it in a one-bit mask, and
 * passes the mask and the possibly null string to the constructor.
 */
@OptIn(InternalSerializationApi::class)
internal object `LegacyContinuation$$serializer` : GeneratedSerializer<LegacyContinuation> {
    /**
     * The false argument marks oauth_state_id as not optional. Its index 0 is the one used by
     * every encode and decode call below.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.pelleza.internal.networking.model.LegacyContinuation", this, 1).apply {
        addElement("oauth_state_id", false)
    }

    /**
     * The array has a single entry for index 0, the built-in String serializer, which matches the
     * encodeStringElement and decodeStringElement calls.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer())

    override fun serialize(encoder: Encoder, value: LegacyContinuation) {
        val descriptor = descriptor
        val composite = encoder.beginStructure(descriptor)
        composite.encodeStringElement(descriptor = descriptor, index = 0, value =
            value.oauthStateId)
        composite.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): LegacyContinuation {
        val descriptor = descriptor
        val composite = decoder.beginStructure(descriptor)
        // seen0 becomes 0x1 only when oauth_state_id was read. Otherwise it stays 0 and oauthStateId
        // stays null, and both reach the constructor unchanged.
        var seen0: Int = 0
        var oauthStateId: String? = null
        // In sequential mode the decoder supplies the one element in order, so it is read without
        // asking for its index.
        if (composite.decodeSequentially()) {
            oauthStateId = composite.decodeStringElement(descriptor, index = 0)
            seen0 = seen0 or 0x1
        }
        else {
            var index = 0
            while(index != CompositeDecoder.DECODE_DONE) {
                index = composite.decodeElementIndex(descriptor = descriptor)
                // A duplicate oauth_state_id overwrites oauthStateId with the later string. Any other
                // index throws UnknownFieldException.
                when (index) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> {
                        oauthStateId = composite.decodeStringElement(descriptor, index = 0)
                        seen0 = seen0 or 0x1
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // endStructure closes the structure opened by beginStructure once reading finishes. A
        // thrown UnknownFieldException skips both this call and the constructor.
        composite.endStructure(descriptor)
        return LegacyContinuation(seen0, oauthStateId)
    }
}
