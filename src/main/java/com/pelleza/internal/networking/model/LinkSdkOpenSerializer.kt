// PluginGeneratedSerialDescriptor and UnknownFieldException are published-internal in
// kotlinx-serialization, made for serializers like this one.
@file:Suppress("INVISIBLE_REFERENCE")

package com.pelleza.internal.networking.model

import com.pelleza.internal.LinkSdkOpen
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
 * Converts a LinkSdkOpen to and from a structure holding one required string element,
 * link_open_id, at index 0. Encoding writes linkOpenId as that string. Decoding reads it in
 * sequential mode or by index, sets the mask bit, and passes the mask and the value to the
 * constructor.
 */
@OptIn(InternalSerializationApi::class)
internal object `LinkSdkOpen$$serializer` : GeneratedSerializer<LinkSdkOpen> {
    /**
     * Index 0 belongs to link_open_id, and false marks it as not optional. serialize, deserialize
     * and childSerializers all use that index.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.pelleza.internal.networking.model.LinkSdkOpen", this, 1).apply {
        addElement("link_open_id", false)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer())

    override fun serialize(encoder: Encoder, value: LinkSdkOpen) {
        val descriptor = descriptor
        val composite = encoder.beginStructure(descriptor)
        composite.encodeStringElement(descriptor = descriptor, index = 0, value = value.linkOpenId)
        composite.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): LinkSdkOpen {
        val descriptor = descriptor
        val composite = decoder.beginStructure(descriptor)
        // Bit 0x1 marks link_open_id as read. Input without it leaves the mask at 0 and linkOpenId
        // null when the constructor is called.
        var seen0: Int = 0
        var linkOpenId: String? = null
        // Sequential mode means the decoder delivers the element in descriptor order, so it is
        // read directly.
        if (composite.decodeSequentially()) {
            linkOpenId = composite.decodeStringElement(descriptor, index = 0)
            seen0 = seen0 or 0x1
        }
        else {
            var index = 0
            // In index mode the loop ends at DECODE_DONE. A second link_open_id replaces the first
            // string, and any other index throws UnknownFieldException.
            while(index != CompositeDecoder.DECODE_DONE) {
                index = composite.decodeElementIndex(descriptor = descriptor)
                when (index) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> {
                        linkOpenId = composite.decodeStringElement(descriptor, index = 0)
                        seen0 = seen0 or 0x1
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        composite.endStructure(descriptor)
        // The mask is passed ahead of the value, so the constructor receives whether link_open_id
        // was read along with linkOpenId.
        return LinkSdkOpen(seen0, linkOpenId)
    }
}
