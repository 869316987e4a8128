// PluginGeneratedSerialDescriptor and UnknownFieldException are published-internal in
// kotlinx-serialization, made for serializers like this one.
@file:Suppress("INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package com.pelleza.internal.workflow.model

import kotlinx.serialization.descriptors.SerialDescriptor

import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.GeneratedSerializer


import com.pelleza.internal.workflow.model.HeadlessOAuthDto
import com.pelleza.internal.OAuthPollingDto

import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object `HeadlessOAuthDto$$serializer` : GeneratedSerializer<HeadlessOAuthDto> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.pelleza.internal.workflow.model.HeadlessOAuthDto", this, 3).apply {
        addElement("login_uri", false)
        addElement("oauth_state_id", false)
        addElement("polling", true)
    }

    /**
     * The polling serializer is made nullable, matching the nullable OAuthPollingDto read at
     * index 2.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), String.serializer(), `OAuthPollingDto$$serializer`.nullable)

    override fun deserialize(decoder: Decoder): HeadlessOAuthDto {
        val desc = descriptor
        val input = decoder.beginStructure(desc)
        // One bit per element index that was read
        var flags = 0
        var notDone = true

        var loginUri: String? = null
        var oauthStateId: String? = null
        var polling: OAuthPollingDto? = null

        if (input.decodeSequentially()) {
            loginUri = input.decodeStringElement(desc, 0)
            oauthStateId = input.decodeStringElement(desc, 1)
            polling = input.decodeNullableSerializableElement(desc, 2, `OAuthPollingDto$$serializer`, null)
            flags = 7
        } else {
            while (notDone) {
                when (val i = input.decodeElementIndex(desc)) {
                    0 -> { loginUri = input.decodeStringElement(desc, 0); flags = flags or 1 }
                    1 -> { oauthStateId = input.decodeStringElement(desc, 1); flags = flags or 2 }
                    // The polling value decoded so far is passed in as the previous value, and bit 2 is set even if
                    // the result is null.
                    2 -> { polling = input.decodeNullableSerializableElement(desc, 2, `OAuthPollingDto$$serializer`, polling); flags = flags or 4 }
                    CompositeDecoder.DECODE_DONE -> notDone = false
                    else -> throw UnknownFieldException(i)
                }
            }
        }
        input.endStructure(desc)
        return HeadlessOAuthDto(flags, loginUri, oauthStateId, polling)
    }

    override fun serialize(encoder: Encoder, value: HeadlessOAuthDto) {
        val desc = descriptor
        val output = encoder.beginStructure(desc)
        output.encodeStringElement(desc, 0, value.loginUri)
        output.encodeStringElement(desc, 1, value.oauthStateId)
        // Polling is written when it is non-null or when the format asks for defaults. Otherwise
        // index 2 is left out of the output.
        if (output.shouldEncodeElementDefault(desc, 2) || value.polling != null) {
            output.encodeNullableSerializableElement(desc, 2, `OAuthPollingDto$$serializer`, value.polling)
        }
        output.endStructure(desc)
    }
}
