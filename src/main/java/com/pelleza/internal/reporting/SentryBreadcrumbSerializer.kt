// PluginGeneratedSerialDescriptor and UnknownFieldException are published-internal in
// kotlinx-serialization, made for serializers like this one.
@file:Suppress("INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package com.pelleza.internal.reporting

import com.pelleza.internal.SentryBreadcrumb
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
 * Converts SentryBreadcrumb to and from six elements. type, timestamp, level and message are
 * required strings, while category (default "") and data (default empty map) may be left off the
 * wire.
 */
internal object SentryBreadcrumbSerializer : GeneratedSerializer<SentryBreadcrumb> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelleza.internal.reporting.SentryBreadcrumb", this, 6).apply {
            addElement("type", false)
            addElement("timestamp", false)
            addElement("level", false)
            addElement("message", false)
            addElement("category", true)
            addElement("data", true)
        }

    /**
     * Positions match element indices. The serializer for data at index 5 is taken from
     * SentryBreadcrumb.cachedSerializers, the same entry that is cast and used in deserialize and
     * serialize.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val cachedSerializers = SentryBreadcrumb.cachedSerializers
        return arrayOf(
            String.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            cachedSerializers[5].value,
        )
    }

    override fun deserialize(decoder: Decoder): SentryBreadcrumb {
        val input = decoder.beginStructure(descriptor)
        val cachedSerializers = SentryBreadcrumb.cachedSerializers
        var type: String? = null
        var timestamp: String? = null
        var level: String? = null
        var message: String? = null
        // Optional elements start at their defaults, so a breadcrumb without category or data
        // decodes to "" and an empty map.
        var category = ""
        var data: Map<String, String> = emptyMap()
        // Sequential mode reads all six elements in order, and data is decoded with null as the
        // previous value.
        if (input.decodeSequentially()) {
            type = input.decodeStringElement(descriptor, 0)
            timestamp = input.decodeStringElement(descriptor, 1)
            level = input.decodeStringElement(descriptor, 2)
            message = input.decodeStringElement(descriptor, 3)
            category = input.decodeStringElement(descriptor, 4)
            data =
                input.decodeSerializableElement(
                    descriptor,
                    5,
                    (cachedSerializers[5].value as DeserializationStrategy<Map<String, String>>),
                    null
                )
        } else {
            // In keyed mode keys may come in any order. DECODE_DONE ends the loop, any index above
            // 5 throws UnknownFieldException, and a repeated key overwrites the earlier value.
            while (true) {
                when (val index = input.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> type = input.decodeStringElement(descriptor, 0)
                    1 -> timestamp = input.decodeStringElement(descriptor, 1)
                    2 -> level = input.decodeStringElement(descriptor, 2)
                    3 -> message = input.decodeStringElement(descriptor, 3)
                    4 -> category = input.decodeStringElement(descriptor, 4)
                    5 ->
                        data =
                            input.decodeSerializableElement(
                                descriptor,
                                5,
                                (cachedSerializers[5].value as DeserializationStrategy<Map<String, String>>),
                                data
                            )
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        input.endStructure(descriptor)
        // The four required strings are asserted with !!, so a breadcrumb lacking any of them
        // throws a NullPointerException here.
        return SentryBreadcrumb(
            type = type!!,
            timestamp = timestamp!!,
            level = level!!,
            message = message!!,
            category = category,
            data = data
        )
    }

    override fun serialize(
        encoder: Encoder,
        value: SentryBreadcrumb
    ) {
        val output = encoder.beginStructure(descriptor)
        val cachedSerializers = SentryBreadcrumb.cachedSerializers
        output.encodeStringElement(descriptor, 0, value.type)
        output.encodeStringElement(descriptor, 1, value.timestamp)
        output.encodeStringElement(descriptor, 2, value.level)
        output.encodeStringElement(descriptor, 3, value.message)
        // category is written only when the format asks for defaults or when it isn't empty. For
        // example, category "http" is always written, while "" is skipped by a format that omits
        // defaults and comes back as "" on decode.
        if (output.shouldEncodeElementDefault(descriptor, 4) || value.category != "") {
            output.encodeStringElement(descriptor, 4, value.category)
        }
        // Map equality compares contents, so any empty map counts as the default and is skipped
        // the same way. A map such as {"url" to "/x"} is always written.
        if (output.shouldEncodeElementDefault(descriptor, 5) || value.data != mapOf<String, String>()) {
            output.encodeSerializableElement(
                descriptor,
                5,
                (cachedSerializers[5].value as KSerializer<Map<String, String>>),
                value.data
            )
        }
        output.endStructure(descriptor)
    }
}
