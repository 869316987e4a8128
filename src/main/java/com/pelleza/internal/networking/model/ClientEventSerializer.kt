// PluginGeneratedSerialDescriptor and UnknownFieldException are published-internal in
// kotlinx-serialization, made for serializers like this one.
@file:Suppress("INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package com.pelleza.internal.networking.model

import com.pelleza.internal.Back
import com.pelleza.internal.ClientEvent
import com.pelleza.internal.LinkSdkOpen
import com.pelleza.internal.WebviewFallbackOpenDto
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
 * Converts ClientEvent to and from a structure with two strings and three optional nested objects.
 * The nested objects are handled by the LinkSdkOpen, Back and WebviewFallbackOpen serializer
 * objects, which this serializer calls directly. Each nested object is nullable and is written
 * only when present or when the encoder asks for defaults.
 */
internal object `ClientEvent$$serializer` : GeneratedSerializer<ClientEvent> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor(
            "com.pelleza.internal.networking.model.ClientEvent",
            this,
            5
        ).apply {
            // workflow_session_id is flagged optional, yet it is decoded and encoded as a non-null
            // string.
            addElement("workflow_session_id", true)
            // client_published_at is the only element flagged not optional, and serialize writes
            // it on every call.
            addElement("client_published_at", false)
            // link_sdk_open, back and webview_fallback_open are optional. Decoding leaves any of
            // them null when its key is absent.
            addElement("link_sdk_open", true)
            addElement("back", true)
            addElement("webview_fallback_open", true)
        }

    /**
     * Indices 2 to 4 wrap the nested serializers with .nullable, matching the nullable element
     * calls in both methods.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            String.serializer(), String.serializer(),
            `LinkSdkOpen$$serializer`.nullable, `Back$$serializer`.nullable,
            `WebviewFallbackOpen$$serializer`.nullable
        )

    /**
     * All five locals start as null. The mask records which of the five keys were read.
     */
    override fun deserialize(decoder: Decoder): ClientEvent {
        val descriptor = descriptor
        var workflowSessionId: String? = null
        var clientPublishedAt: String? = null
        var linkSdkOpen: LinkSdkOpen? = null
        var back: Back? = null
        var webviewFallbackOpen: WebviewFallbackOpenDto? = null
        var decodeSequentially = false
        // one bit per element read, handed to the constructor
        var seen0 = 0
        run {
            val compositeDecoder = decoder.beginStructure(descriptor)
            // Sequential mode reads the five elements in index order, delegating indices 2 to 4 to
            // the nested serializers.
            if (compositeDecoder.decodeSequentially()) {
                // In this path workflow_session_id is read as a plain string, the same as in the
                // indexed path.
                workflowSessionId = compositeDecoder.decodeStringElement(descriptor, 0)
                clientPublishedAt = compositeDecoder.decodeStringElement(
                    descriptor,
                    1
                )
                linkSdkOpen = compositeDecoder.decodeNullableSerializableElement(
                    descriptor,
                    2,
                    `LinkSdkOpen$$serializer`
                )
                back = compositeDecoder.decodeNullableSerializableElement(
                    descriptor,
                    3,
                    `Back$$serializer`
                )
                webviewFallbackOpen = compositeDecoder.decodeNullableSerializableElement(
                    descriptor,
                    4,
                    `WebviewFallbackOpen$$serializer`
                )
                // 31 is 1 or 2 or 4 or 8 or 16, one bit per element.
                seen0 = 31
                decodeSequentially = true
            }
            var done = decodeSequentially
            while (!done) {
                // Indexed path: for example, an input with client_published_at and back only gives
                // seen0 = 2 or 8 = 10, with the other three fields null. Any index outside 0 to 4,
                // apart from DECODE_DONE, throws UnknownFieldException.
                when (val elementIndex = compositeDecoder.decodeElementIndex(descriptor)) {
                    0 -> {
                        workflowSessionId = compositeDecoder.decodeStringElement(descriptor, 0)
                        seen0 = seen0 or 1
                    }
                    1 -> {
                        clientPublishedAt = compositeDecoder.decodeStringElement(descriptor, 1)
                        seen0 = seen0 or 2
                    }
                    2 -> {
                        linkSdkOpen = compositeDecoder.decodeNullableSerializableElement(
                            descriptor,
                            2,
                            `LinkSdkOpen$$serializer`,
                            linkSdkOpen
                        )
                        seen0 = seen0 or 4
                    }
                    3 -> {
                        back = compositeDecoder.decodeNullableSerializableElement(
                            descriptor,
                            3,
                            `Back$$serializer`,
                            back
                        )
                        seen0 = seen0 or 8
                    }
                    4 -> {
                        // The nested value read so far is passed as the previous value, as it is
                        // for link_sdk_open and back above.
                        webviewFallbackOpen = compositeDecoder.decodeNullableSerializableElement(
                            descriptor,
                            4,
                            `WebviewFallbackOpen$$serializer`,
                            webviewFallbackOpen
                        )
                        seen0 = seen0 or 16
                    }
                    CompositeDecoder.DECODE_DONE -> done = true
                    else -> throw UnknownFieldException(elementIndex)
                }
            }
            compositeDecoder.endStructure(descriptor)
        }
        // The mask comes first, then the five values in descriptor order.
        return ClientEvent(
            seen0,
            workflowSessionId,
            clientPublishedAt,
            linkSdkOpen,
            back,
            webviewFallbackOpen
        )
    }

    /**
     * Writes the elements in index order, skipping the optional ones that match the compared value
     * unless the encoder asks for defaults.
     */
    override fun serialize(encoder: Encoder, value: ClientEvent) {
        val descriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        // workflowSessionId is left out when it is empty, unless the encoder asks for defaults.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.workflowSessionId != "") {
            output.encodeStringElement(descriptor, 0, value.workflowSessionId)
        }
        // Required, so it is always written.
        output.encodeStringElement(descriptor, 1, value.clientPublishedAt)
        // The three nested objects follow the same rule: any of them that is null is dropped
        // unless defaults are requested. For example, an event with only back set writes
        // client_published_at, back and, if non-empty, workflow_session_id.
        if (output.shouldEncodeElementDefault(descriptor, 2) || value.linkSdkOpen != null) {
            output.encodeNullableSerializableElement(
                descriptor,
                2,
                `LinkSdkOpen$$serializer`,
                value.linkSdkOpen
            )
        }
        if (output.shouldEncodeElementDefault(descriptor, 3) || value.back != null) {
            output.encodeNullableSerializableElement(descriptor, 3, `Back$$serializer`, value.back)
        }
        if (output.shouldEncodeElementDefault(descriptor, 4) || value.webviewFallbackOpen != null) {
            output.encodeNullableSerializableElement(
                descriptor,
                4,
                `WebviewFallbackOpen$$serializer`,
                value.webviewFallbackOpen
            )
        }
        output.endStructure(descriptor)
    }
}
