// PluginGeneratedSerialDescriptor and UnknownFieldException are published-internal in
// kotlinx-serialization, made for serializers like this one.
@file:Suppress("INVISIBLE_REFERENCE")

package com.pelleza.internal.networking.model

import com.pelleza.internal.HeadlessOAuthWrapperDto
import com.pelleza.internal.networking.model.SubmitWrapperDto
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * Converts a HeadlessOAuthWrapperDto to and from a structure holding a single required element,
 * submit, whose contents are handled by the SubmitWrapperDto serializer. serialize writes that
 * element at index 0. deserialize reads it either in sequential mode or by asking the decoder for
 * indices, sets bit 0x1 when it arrives, and passes the mask with the value to the constructor.
 */
@OptIn(InternalSerializationApi::class)
internal object `HeadlessOAuthWrapperDto$$serializer` : GeneratedSerializer<HeadlessOAuthWrapperDto> {
    /**
     * The single element has index 0 and is marked not optional. This index must match the one
     * used in serialize, deserialize and childSerializers.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.pelleza.internal.networking.model.HeadlessOAuthWrapperDto", this, 1).apply {
        addElement("submit", false)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(`SubmitWrapperDto$$serializer`)

    override fun serialize(encoder: Encoder, value: HeadlessOAuthWrapperDto) {
        val descriptor = descriptor
        val composite = encoder.beginStructure(descriptor)
        composite.encodeSerializableElement(descriptor = descriptor, index = 0, serializer =
            `SubmitWrapperDto$$serializer`, value = value.submit)
        composite.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): HeadlessOAuthWrapperDto {
        val descriptor = descriptor
        val composite = decoder.beginStructure(descriptor)
        // seen0 ends as 0x1 if "submit" was read. If the input lacked it, seen0 stays 0 and submit
        // stays null, and both go to the constructor as they are.
        var seen0: Int = 0
        var submit: SubmitWrapperDto? = null
        // In sequential mode the decoder delivers elements in descriptor order, so submit is read
        // directly without asking for its index.
        if (composite.decodeSequentially()) {
            submit = composite.decodeSerializableElement(descriptor = descriptor, index = 0,
                deserializer = `SubmitWrapperDto$$serializer`, previousValue = submit)
            seen0 = seen0 or 0x1
        }
        else {
            var index = 0
            // Index mode loops until DECODE_DONE. A repeated submit is decoded again with the
            // earlier value as previousValue and replaces it, and any index other than 0 throws
            // UnknownFieldException.
            while(index != CompositeDecoder.DECODE_DONE) {
                index = composite.decodeElementIndex(descriptor = descriptor)
                when (index) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> {
                        submit =
                            composite.decodeSerializableElement(descriptor = descriptor, index =
                            0, deserializer = `SubmitWrapperDto$$serializer`, previousValue = submit)
                        seen0 = seen0 or 0x1
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // endStructure closes the structure opened by beginStructure, and it runs before the
        // object is built.
        composite.endStructure(descriptor)
        return HeadlessOAuthWrapperDto(seen0, submit)
    }
}
