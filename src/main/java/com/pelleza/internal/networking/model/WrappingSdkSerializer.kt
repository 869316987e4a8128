// PluginGeneratedSerialDescriptor and UnknownFieldException are published-internal in
// kotlinx-serialization, made for serializers like this one.
@file:Suppress("INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package com.pelleza.internal.networking.model

import com.pelleza.internal.ClientType
import com.pelleza.internal.WrappingSdk
import kotlinx.serialization.DeserializationStrategy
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
 * Converts WrappingSdk to and from two required elements, client_type at index 0 and version at
 * index 1. Neither has a default, so both are always written and both must be present when
 * reading.
 */
internal object WrappingSdkSerializer : GeneratedSerializer<WrappingSdk> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelleza.internal.networking.model.WrappingSdk", this, 2).apply {
            addElement("client_type", false)
            addElement("version", false)
        }

    /**
     * Entry 0 comes from WrappingSdk.cachedSerializers, the same entry that deserialize and
     * serialize read, so all three paths use one ClientType serializer.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            WrappingSdk.cachedSerializers[0].value,
            String.serializer(),
        )

    override fun deserialize(decoder: Decoder): WrappingSdk {
        val input = decoder.beginStructure(descriptor)
        // The entry is read through .value and cast to the ClientType strategy at each use.
        val cachedSerializers = WrappingSdk.cachedSerializers
        var clientType: ClientType? = null
        var version: String? = null
        // Sequential decoders deliver both elements in order. Otherwise the loop below takes
        // indices as they come and rejects anything but 0 and 1.
        if (input.decodeSequentially()) {
            clientType =
                input.decodeSerializableElement(
                    descriptor,
                    0,
                    (cachedSerializers[0].value as DeserializationStrategy<ClientType>),
                    clientType
                )
            version = input.decodeStringElement(descriptor, 1)
        } else {
            // Stops at DECODE_DONE. A repeated key is decoded again and overwrites the earlier
            // value.
            while (true) {
                when (val index = input.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 ->
                        clientType =
                            input.decodeSerializableElement(
                                descriptor,
                                0,
                                (cachedSerializers[0].value as DeserializationStrategy<ClientType>),
                                clientType
                            )
                    1 -> version = input.decodeStringElement(descriptor, 1)
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        input.endStructure(descriptor)
        // Both values are required, so a missing client_type or version makes the !! throw a
        // NullPointerException instead of returning a WrappingSdk.
        return WrappingSdk(
            clientType = clientType!!,
            version = version!!
        )
    }

    override fun serialize(
        encoder: Encoder,
        value: WrappingSdk
    ) {
        val output = encoder.beginStructure(descriptor)
        val cachedSerializers = WrappingSdk.cachedSerializers
        // There is no shouldEncodeElementDefault check here, since neither element is optional.
        output.encodeSerializableElement(
            descriptor,
            0,
            (cachedSerializers[0].value as KSerializer<ClientType>),
            value.clientType
        )
        output.encodeStringElement(descriptor, 1, value.version)
        output.endStructure(descriptor)
    }
}
