// PluginGeneratedSerialDescriptor and UnknownFieldException are published-internal in
// kotlinx-serialization, made for serializers like this one.
@file:Suppress("INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package com.pelleza.internal.workflow.domain

import kotlinx.serialization.descriptors.SerialDescriptor

import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.GeneratedSerializer


import com.pelleza.internal.HeadlessOAuthState

import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Converts HeadlessOAuthState to and from any kotlinx-serialization format. deserialize gathers
 * the eight elements into locals and passes them to the constructor, together with a bit mask of
 * which elements were read, while serialize writes all eight elements from the value's properties.
 */
internal object `HeadlessOAuthState$$serializer` : GeneratedSerializer<HeadlessOAuthState> {
    /**
     * Eight elements, whose order fixes indexes 0 to 7. That order must match childSerializers and
     * every decode and encode call below.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.pelleza.internal.workflow.domain.HeadlessOAuthState", this, 8).apply {
        // The false argument marks each element as not optional, so the descriptor reports all
        // eight as required.
        addElement("loginUri", false)
        addElement("oauthStateId", false)
        addElement("pollIntervalMs", false)
        addElement("pollMaxDurationMs", false)
        addElement("workflowSessionId", false)
        addElement("continuationToken", false)
        addElement("paneNodeId", false)
        addElement("paneRenderingId", false)
    }

    /**
     * Indexes 2 and 3 use Long.serializer() and are read and written as Long. All other indexes use
     * String.serializer() and are read and written as strings.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), String.serializer(), Long.serializer(), Long.serializer(), String.serializer(), String.serializer(), String.serializer(), String.serializer())

    /**
     * Reads the structure in one of two ways, chosen by the decoder, and both end by closing the
     * structure and calling the constructor.
     */
    override fun deserialize(decoder: Decoder): HeadlessOAuthState {
        val desc = descriptor
        val input = decoder.beginStructure(desc)
        // One bit per element index that was read
        var flags = 0
        var notDone = true

        var loginUri: String? = null
        var oauthStateId: String? = null
        // The Long locals start at 0L rather than null, so an absent pollIntervalMs reaches the
        // constructor as 0 with bit 0x04 clear.
        var pollIntervalMs: Long = 0L
        var pollMaxDurationMs: Long = 0L
        var workflowSessionId: String? = null
        var continuationToken: String? = null
        var paneNodeId: String? = null
        var paneRenderingId: String? = null

        // When decodeSequentially returns true, the decoder supplies the elements in index order,
        // so all eight are read directly without asking for indexes.
        if (input.decodeSequentially()) {
            loginUri = input.decodeStringElement(desc, 0)
            oauthStateId = input.decodeStringElement(desc, 1)
            pollIntervalMs = input.decodeLongElement(desc, 2)
            pollMaxDurationMs = input.decodeLongElement(desc, 3)
            workflowSessionId = input.decodeStringElement(desc, 4)
            continuationToken = input.decodeStringElement(desc, 5)
            paneNodeId = input.decodeStringElement(desc, 6)
            paneRenderingId = input.decodeStringElement(desc, 7)
            // Every element was read, so every bit from 0x01 to 0x80 is set: 1+2+4+...+128 gives
            // 0xFF, which is 255.
            flags = 0xFF
        } else {
            // Indexes can arrive in any order. A repeated index overwrites the earlier value and
            // leaves its bit set, so the last value read wins.
            while (notDone) {
                // Bit n marks index n, so reading only loginUri and pollIntervalMs gives 0x05. -1
                // ends the loop and other indexes throw UnknownFieldException.
                when (val i = input.decodeElementIndex(desc)) {
                    0 -> { loginUri = input.decodeStringElement(desc, 0); flags = flags or 1 }
                    1 -> { oauthStateId = input.decodeStringElement(desc, 1); flags = flags or 2 }
                    2 -> { pollIntervalMs = input.decodeLongElement(desc, 2); flags = flags or 4 }
                    3 -> { pollMaxDurationMs = input.decodeLongElement(desc, 3); flags = flags or 8 }
                    4 -> { workflowSessionId = input.decodeStringElement(desc, 4); flags = flags or 0x10 }
                    5 -> { continuationToken = input.decodeStringElement(desc, 5); flags = flags or 0x20 }
                    6 -> { paneNodeId = input.decodeStringElement(desc, 6); flags = flags or 0x40 }
                    7 -> { paneRenderingId = input.decodeStringElement(desc, 7); flags = flags or 0x80 }
                    CompositeDecoder.DECODE_DONE -> notDone = false
                    else -> throw UnknownFieldException(i)
                }
            }
        }
        // Closes the structure that beginStructure opened. Both decode paths reach this call
        // before the result is built.
        input.endStructure(desc)
        // After the flags, the arguments follow index order 0 to 7, matching the descriptor.
        return HeadlessOAuthState(flags, loginUri, oauthStateId, pollIntervalMs, pollMaxDurationMs, workflowSessionId, continuationToken, paneNodeId, paneRenderingId)
    }

    /**
     * Writes every element in index order with no shouldEncodeElementDefault check, so the output
     * always contains all eight, whatever their values.
     */
    override fun serialize(encoder: Encoder, value: HeadlessOAuthState) {
        val desc = descriptor
        val output = encoder.beginStructure(desc)
        output.encodeStringElement(desc, 0, value.loginUri)
        output.encodeStringElement(desc, 1, value.oauthStateId)
        // Indexes 2 and 3 use encodeLongElement to match the Long serializers and
        // decodeLongElement calls. Changing a field's type means changing the encode call, the
        // decode calls and childSerializers together.
        output.encodeLongElement(desc, 2, value.pollIntervalMs)
        output.encodeLongElement(desc, 3, value.pollMaxDurationMs)
        output.encodeStringElement(desc, 4, value.workflowSessionId)
        output.encodeStringElement(desc, 5, value.continuationToken)
        output.encodeStringElement(desc, 6, value.paneNodeId)
        output.encodeStringElement(desc, 7, value.paneRenderingId)
        output.endStructure(desc)
    }
}
