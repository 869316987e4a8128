// PluginGeneratedSerialDescriptor and UnknownFieldException are published-internal in
// kotlinx-serialization, made for serializers like this one.
@file:Suppress("INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package com.pelleza.internal.networking.model

import com.pelleza.internal.AndroidPlatformIdentifierConfiguration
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
 * Converts AndroidPlatformIdentifierConfiguration to and from a structure with the single element
 * android_id. The descriptor, childSerializers and both methods all refer to that element by index
 * 0.
 */
internal object `AndroidPlatformIdentifierConfiguration$$serializer` :
    GeneratedSerializer<AndroidPlatformIdentifierConfiguration> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor(
            "com.pelleza.internal.networking.model.AndroidPlatformIdentifierConfiguration",
            this,
            1
        ).apply {
            // The false flag marks android_id as not optional, and serialize writes it on every
            // call.
            addElement("android_id", false)
        }

    /**
     * There is one entry per descriptor element, in index order; index 0 is a plain String
     * serializer.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer())

    override fun deserialize(decoder: Decoder): AndroidPlatformIdentifierConfiguration {
        val descriptor = descriptor
        var androidId: String? = null
        var decodeSequentially = false
        // one bit per element read, handed to the constructor
        var seen0 = 0
        run {
            val compositeDecoder = decoder.beginStructure(descriptor)
            // A decoder in sequential mode delivers every element in declaration order with no
            // indices. The one element is therefore read straight away and its bit is set to 1.
            if (compositeDecoder.decodeSequentially()) {
                androidId = compositeDecoder.decodeStringElement(
                    descriptor,
                    0
                )
                seen0 = 1
                decodeSequentially = true
            }
            var done = decodeSequentially
            // Otherwise indices arrive in input order until DECODE_DONE, and any index other than
            // 0 throws UnknownFieldException. If android_id never arrives, androidId stays null
            // and seen0 stays 0.
            while (!done) {
                when (val elementIndex = compositeDecoder.decodeElementIndex(descriptor)) {
                    0 -> {
                        androidId = compositeDecoder.decodeStringElement(descriptor, 0)
                        seen0 = seen0 or 1
                    }
                    CompositeDecoder.DECODE_DONE -> done = true
                    else -> throw UnknownFieldException(elementIndex)
                }
            }
            compositeDecoder.endStructure(descriptor)
        }

        // The constructor receives the presence mask together with the value, which is null when
        // the key was absent.
        return AndroidPlatformIdentifierConfiguration(
            seen0,
            androidId
        )
    }

    /**
     * No default check is made because the element is required.
     */
    override fun serialize(encoder: Encoder, value: AndroidPlatformIdentifierConfiguration) {
        val descriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        output.encodeStringElement(descriptor, 0, value.androidId)
        output.endStructure(descriptor)
    }
}
