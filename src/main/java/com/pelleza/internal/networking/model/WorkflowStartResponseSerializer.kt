// PluginGeneratedSerialDescriptor and UnknownFieldException are published-internal in
// kotlinx-serialization, made for serializers like this one.
@file:Suppress("INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package com.pelleza.internal.networking.model

import com.pelleza.internal.data.LinkEventsDto
import com.pelleza.internal.workflow.panes.data.PaneDto
import com.pelleza.internal.networking.model.WebviewFallback
import com.pelleza.internal.WorkflowStartResponse
import com.pelleza.internal.data.LinkEventsDtoSerializer
import com.pelleza.internal.workflow.panes.data.PaneDtoSerializer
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
 * Converts WorkflowStartResponse to and from any kotlinx-serialization format as six indexed
 * elements. The descriptor, childSerializers, both decode branches and the encode steps must agree
 * on every index, so adding or reordering a field means changing all of them together.
 */
internal object WorkflowStartResponseSerializer : GeneratedSerializer<WorkflowStartResponse> {
    /**
     * The element names are the wire keys, and their order fixes the indices 0 to 5 used below.
     * The second argument of addElement marks an element optional, and workflow_session_id is the
     * only required one.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelleza.internal.networking.model.WorkflowStartResponse", this, 6).apply {
            addElement("workflow_session_id", false)
            addElement("continuation_token", true)
            addElement("webview_fallback", true)
            addElement("request_id", true)
            addElement("next_pane", true)
            addElement("events", true)
        }

    /**
     * Entries are listed in element-index order, so position 2 must stay the serializer for
     * webview_fallback, and so on. The last four are nullable to match elements that may hold
     * null.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            String.serializer(),
            String.serializer(),
            WebviewFallbackSerializer.nullable,
            String.serializer().nullable,
            PaneDtoSerializer.nullable,
            LinkEventsDtoSerializer.nullable,
        )

    @Suppress("CyclomaticComplexMethod")
    override fun deserialize(decoder: Decoder): WorkflowStartResponse {
        val input = decoder.beginStructure(descriptor)
        var workflowSessionId: String? = null
        // Starts at the default, so a payload without continuation_token still yields "" rather
        // than null. The other optional fields start at null, which is their default.
        var continuationToken = ""
        var webviewFallback: WebviewFallback? = null
        var requestId: String? = null
        var nextPane: PaneDto? = null
        var events: LinkEventsDto? = null
        // When the decoder promises every element in index order, all six are read straight
        // through with no index lookup and null as the previous value.
        if (input.decodeSequentially()) {
            workflowSessionId = input.decodeStringElement(descriptor, 0)
            continuationToken = input.decodeStringElement(descriptor, 1)
            webviewFallback =
                input.decodeNullableSerializableElement(
                    descriptor,
                    2,
                    WebviewFallbackSerializer,
                    null
                )
            requestId =
                input.decodeNullableSerializableElement(
                    descriptor,
                    3,
                    String.serializer(),
                    null
                )
            nextPane =
                input.decodeNullableSerializableElement(
                    descriptor,
                    4,
                    PaneDtoSerializer,
                    null
                )
            events =
                input.decodeNullableSerializableElement(
                    descriptor,
                    5,
                    LinkEventsDtoSerializer,
                    null
                )
        } else {
            // Otherwise keys may arrive in any order or be missing. Each pass asks for the next
            // index, DECODE_DONE ends the loop, and an index outside 0..5 throws
            // UnknownFieldException. A key seen twice is decoded again, and the later value
            // replaces the earlier one.
            while (true) {
                when (val index = input.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> workflowSessionId = input.decodeStringElement(descriptor, 0)
                    1 -> continuationToken = input.decodeStringElement(descriptor, 1)
                    2 ->
                        webviewFallback =
                            input.decodeNullableSerializableElement(
                                descriptor,
                                2,
                                WebviewFallbackSerializer,
                                webviewFallback
                            )
                    3 ->
                        requestId =
                            input.decodeNullableSerializableElement(
                                descriptor,
                                3,
                                String.serializer(),
                                requestId
                            )
                    4 ->
                        nextPane =
                            input.decodeNullableSerializableElement(
                                descriptor,
                                4,
                                PaneDtoSerializer,
                                nextPane
                            )
                    5 ->
                        events =
                            input.decodeNullableSerializableElement(
                                descriptor,
                                5,
                                LinkEventsDtoSerializer,
                                events
                            )
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // Closes the structure opened by beginStructure above; the two calls are paired on every
        // path.
        input.endStructure(descriptor)
        // workflowSessionId is the only required element, so if it never arrived the !! throws a
        // NullPointerException instead of returning a response. Optional fields pass through as
        // decoded or as their starting defaults.
        return WorkflowStartResponse(
            workflowSessionId = workflowSessionId!!,
            continuationToken = continuationToken,
            webviewFallback = webviewFallback,
            requestId = requestId,
            nextPane = nextPane,
            events = events
        )
    }

    override fun serialize(
        encoder: Encoder,
        value: WorkflowStartResponse
    ) {
        val output = encoder.beginStructure(descriptor)
        output.encodeStringElement(descriptor, 0, value.workflowSessionId)
        // An optional element is written when the format asks for defaults or when the value
        // differs from its default. For example, a continuationToken of "" is left out by a format
        // that skips defaults, and decoding then yields "" again from the starting value in
        // deserialize.
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.continuationToken != "") {
            output.encodeStringElement(descriptor, 1, value.continuationToken)
        }
        // The nullable elements follow the same rule with null as their default. A null field is
        // omitted unless the format asks for defaults, in which case an explicit null is written.
        if (output.shouldEncodeElementDefault(descriptor, 2) || value.webviewFallback != null) {
            output.encodeNullableSerializableElement(
                descriptor,
                2,
                WebviewFallbackSerializer,
                value.webviewFallback
            )
        }
        if (output.shouldEncodeElementDefault(descriptor, 3) || value.requestId != null) {
            output.encodeNullableSerializableElement(
                descriptor,
                3,
                String.serializer(),
                value.requestId
            )
        }
        if (output.shouldEncodeElementDefault(descriptor, 4) || value.nextPane != null) {
            output.encodeNullableSerializableElement(
                descriptor,
                4,
                PaneDtoSerializer,
                value.nextPane
            )
        }
        if (output.shouldEncodeElementDefault(descriptor, 5) || value.events != null) {
            output.encodeNullableSerializableElement(
                descriptor,
                5,
                LinkEventsDtoSerializer,
                value.events
            )
        }
        // Elements are written in index order 0 to 5 before the structure is closed.
        output.endStructure(descriptor)
    }
}
