// PluginGeneratedSerialDescriptor and UnknownFieldException are published-internal in
// kotlinx-serialization, made for serializers like this one.
@file:Suppress("INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package com.pelleza.internal.reporting

import com.pelleza.internal.SentryBreadcrumb
import com.pelleza.internal.SentryEvent
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * Converts SentryEvent to and from eleven indexed elements. event_id, message, timestamp, level,
 * release and environment are required, while platform, tags, fingerprint, breadcrumbs and
 * contexts have defaults and may be left out.
 */
internal object SentryEventSerializer : GeneratedSerializer<SentryEvent> {
    /**
     * The optional flags here must match the starting values in deserialize and the checks in
     * serialize. Optional platform sits at index 4 even though required release and environment
     * follow it, because indices, not whether an element is required, fix the order.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelleza.internal.reporting.SentryEvent", this, 11).apply {
            addElement("event_id", false)
            addElement("message", false)
            addElement("timestamp", false)
            addElement("level", false)
            addElement("platform", true)
            addElement("release", false)
            addElement("environment", false)
            addElement("tags", true)
            addElement("fingerprint", true)
            addElement("breadcrumbs", true)
            addElement("contexts", true)
        }

    /**
     * Order follows element indices. Indices 7 to 10 come from SentryEvent.cachedSerializers, and
     * entry 8 is wrapped as nullable because fingerprint may be null.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val cachedSerializers = SentryEvent.cachedSerializers
        return arrayOf(
            String.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            cachedSerializers[7].value,
            (cachedSerializers[8].value as KSerializer<List<String>>).nullable,
            cachedSerializers[9].value,
            cachedSerializers[10].value,
        )
    }

    /**
     * Optional locals start at their defaults, one of two read strategies fills them, and
     * endStructure runs before the required fields are checked.
     */
    @Suppress("CyclomaticComplexMethod")
    override fun deserialize(decoder: Decoder): SentryEvent {
        val input = decoder.beginStructure(descriptor)
        val cachedSerializers = SentryEvent.cachedSerializers
        var eventId: String? = null
        var message: String? = null
        var timestamp: String? = null
        var level: String? = null
        // The defaults are platform "java", empty maps for tags and contexts, an empty list for
        // breadcrumbs, and null for fingerprint. An absent key leaves its value as it is.
        var platform = "java"
        var release: String? = null
        var environment: String? = null
        var tags: Map<String, String> = emptyMap()
        var fingerprint: List<String>? = null
        var breadcrumbs: List<SentryBreadcrumb> = emptyList()
        var contexts: Map<String, String> = emptyMap()
        // Sequential decoders supply all eleven elements in index order, so each is read once with
        // null as the previous value.
        if (input.decodeSequentially()) {
            eventId = input.decodeStringElement(descriptor, 0)
            message = input.decodeStringElement(descriptor, 1)
            timestamp = input.decodeStringElement(descriptor, 2)
            level = input.decodeStringElement(descriptor, 3)
            platform = input.decodeStringElement(descriptor, 4)
            release = input.decodeStringElement(descriptor, 5)
            environment = input.decodeStringElement(descriptor, 6)
            tags =
                input.decodeSerializableElement(
                    descriptor,
                    7,
                    (cachedSerializers[7].value as DeserializationStrategy<Map<String, String>>),
                    null
                )
            // fingerprint is the only nullable element. decodeNullableSerializableElement accepts
            // an explicit null, and otherwise the cast entry 8 decodes the list.
            fingerprint =
                input.decodeNullableSerializableElement(
                    descriptor,
                    8,
                    ((cachedSerializers[8].value) as DeserializationStrategy<List<String>?>),
                    null
                )
            breadcrumbs =
                input.decodeSerializableElement(
                    descriptor,
                    9,
                    (cachedSerializers[9].value as DeserializationStrategy<List<SentryBreadcrumb>>),
                    null
                )
            contexts =
                input.decodeSerializableElement(
                    descriptor,
                    10,
                    (cachedSerializers[10].value as DeserializationStrategy<Map<String, String>>),
                    null
                )
        } else {
            // In keyed mode, indices arrive in any order until DECODE_DONE. Anything above 10
            // throws UnknownFieldException, and a repeated key overwrites the earlier value.
            while (true) {
                when (val index = input.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> eventId = input.decodeStringElement(descriptor, 0)
                    1 -> message = input.decodeStringElement(descriptor, 1)
                    2 -> timestamp = input.decodeStringElement(descriptor, 2)
                    3 -> level = input.decodeStringElement(descriptor, 3)
                    4 -> platform = input.decodeStringElement(descriptor, 4)
                    5 -> release = input.decodeStringElement(descriptor, 5)
                    6 -> environment = input.decodeStringElement(descriptor, 6)
                    7 ->
                        tags =
                            input.decodeSerializableElement(
                                descriptor,
                                7,
                                (cachedSerializers[7].value as DeserializationStrategy<Map<String, String>>),
                                tags
                            )
                    8 ->
                        fingerprint =
                            input.decodeNullableSerializableElement(
                                descriptor,
                                8,
                                ((cachedSerializers[8].value) as DeserializationStrategy<List<String>?>),
                                fingerprint
                            )
                    9 ->
                        breadcrumbs =
                            input.decodeSerializableElement(
                                descriptor,
                                9,
                                (cachedSerializers[9].value as DeserializationStrategy<List<SentryBreadcrumb>>),
                                breadcrumbs
                            )
                    10 ->
                        contexts =
                            input.decodeSerializableElement(
                                descriptor,
                                10,
                                (cachedSerializers[10].value as DeserializationStrategy<Map<String, String>>),
                                contexts
                            )
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        input.endStructure(descriptor)
        // The six required fields are asserted with !!, so an event missing, for example, release
        // throws a NullPointerException here instead of being built. Optional fields keep their
        // decoded values or their defaults.
        return SentryEvent(
            eventId = eventId!!,
            message = message!!,
            timestamp = timestamp!!,
            level = level!!,
            platform = platform,
            release = release!!,
            environment = environment!!,
            tags = tags,
            fingerprint = fingerprint,
            breadcrumbs = breadcrumbs,
            contexts = contexts
        )
    }

    /**
     * Writes elements 0 to 3 unconditionally, then writes each optional element only if it differs
     * from its default or the format asks for defaults.
     */
    override fun serialize(
        encoder: Encoder,
        value: SentryEvent
    ) {
        val output = encoder.beginStructure(descriptor)
        val cachedSerializers = SentryEvent.cachedSerializers
        output.encodeStringElement(descriptor, 0, value.eventId)
        output.encodeStringElement(descriptor, 1, value.message)
        output.encodeStringElement(descriptor, 2, value.timestamp)
        output.encodeStringElement(descriptor, 3, value.level)
        // platform is skipped only when it equals "java" and the format omits defaults. An event
        // with platform "android" always carries it.
        if (output.shouldEncodeElementDefault(descriptor, 4) || value.platform != "java") {
            output.encodeStringElement(descriptor, 4, value.platform)
        }
        // release and environment are required, so they are written without a default check.
        output.encodeStringElement(descriptor, 5, value.release)
        output.encodeStringElement(descriptor, 6, value.environment)
        if (output.shouldEncodeElementDefault(descriptor, 7) || value.tags != mapOf<String, String>()) {
            output.encodeSerializableElement(
                descriptor,
                7,
                (cachedSerializers[7].value as KSerializer<Map<String, String>>),
                value.tags
            )
        }
        // fingerprint is written when it is non-null, or as an explicit null when the format asks
        // for defaults.
        if (output.shouldEncodeElementDefault(descriptor, 8) || value.fingerprint != null) {
            output.encodeNullableSerializableElement(
                descriptor,
                8,
                ((cachedSerializers[8].value) as KSerializer<List<String>?>),
                value.fingerprint
            )
        }
        // List equality compares contents, so an empty breadcrumbs list counts as the default and
        // is omitted unless the format asks for defaults. Empty tags and contexts are treated the
        // same way.
        if (output.shouldEncodeElementDefault(descriptor, 9) || value.breadcrumbs != emptyList<SentryBreadcrumb>()) {
            output.encodeSerializableElement(
                descriptor,
                9,
                (cachedSerializers[9].value as KSerializer<List<SentryBreadcrumb>>),
                value.breadcrumbs
            )
        }
        if (output.shouldEncodeElementDefault(descriptor, 10) || value.contexts != mapOf<String, String>()) {
            output.encodeSerializableElement(
                descriptor,
                10,
                (cachedSerializers[10].value as KSerializer<Map<String, String>>),
                value.contexts
            )
        }
        // Elements are written in index order 0 to 10 before the structure closes.
        output.endStructure(descriptor)
    }
}
