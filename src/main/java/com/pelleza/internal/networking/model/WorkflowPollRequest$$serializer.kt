// PluginGeneratedSerialDescriptor and UnknownFieldException are published-internal in
// kotlinx-serialization, made for serializers like this one.
@file:Suppress("INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package com.pelleza.internal.networking.model

import com.pelleza.internal.OAuthRedirectCompleteRequestDto
import com.pelleza.internal.WorkflowPollRequestDto
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * Converts WorkflowPollRequestDto, made of a required session id string and a required nested
 * oauth_redirect_complete object that is handed to its own serializer. Both must be present when
 * decoding, and both are always written.
 */
internal object `WorkflowPollRequest$$serializer` : GeneratedSerializer<WorkflowPollRequestDto> {
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.pelleza.internal.networking.model.WorkflowPollRequest", this, 2).apply {
    addElement("workflow_session_id", isOptional = false)
    addElement("oauth_redirect_complete", isOptional = false)
  }

  /**
   * There are two entries in descriptor index order. The nested object is not wrapped in nullable,
   * so this element has no null form.
   */
  public override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
    String.serializer(),
    `OAuthRedirectCompleteRequestDto$$serializer`,
  )

  public override fun deserialize(decoder: Decoder): WorkflowPollRequestDto {
    var workflowSessionId: String? = null
    var oauthRedirectComplete: OAuthRedirectCompleteRequestDto? = null
    // Bit 1 marks the session id and bit 2 the nested object; each is set only after its element
    // was read.
    var bitMask0 = 0
    val structDecoder = decoder.beginStructure(descriptor)
    if (structDecoder.decodeSequentially()) {
      workflowSessionId = structDecoder.decodeStringElement(descriptor, 0)
      bitMask0 = bitMask0 or 1
      oauthRedirectComplete = structDecoder.decodeSerializableElement(descriptor, 1, `OAuthRedirectCompleteRequestDto$$serializer`, null)
      bitMask0 = bitMask0 or 2
    } else {
      var done = false
      while (!done) {
        when (val index = structDecoder.decodeElementIndex(descriptor)) {
          CompositeDecoder.DECODE_DONE -> done = true
          0 -> {
            workflowSessionId = structDecoder.decodeStringElement(descriptor, index)
            bitMask0 = bitMask0 or 1
          }
          1 -> {
            // The object decoded so far is passed back in, so a repeated oauth_redirect_complete
            // key gives the nested decoder the earlier value.
            oauthRedirectComplete = structDecoder.decodeSerializableElement(descriptor, index, `OAuthRedirectCompleteRequestDto$$serializer`, oauthRedirectComplete)
            bitMask0 = bitMask0 or 2
          }
          else -> throw UnknownFieldException(index)
        }
      }
    }
    structDecoder.endStructure(descriptor)
    // Example: input holding only oauth_redirect_complete leaves bitMask0 = 2. The bit-1 check
    // runs first and throws MissingFieldException for workflow_session_id, before the nested
    // object is looked at.
    return WorkflowPollRequestDto(
        workflowSessionId =
          if (bitMask0 and 1 == 0) {
            throw MissingFieldException("workflow_session_id", descriptor.serialName)
          } else {
            workflowSessionId!!
          },
        oauthRedirectComplete =
          if (bitMask0 and 2 == 0) {
            throw MissingFieldException("oauth_redirect_complete", descriptor.serialName)
          } else {
            oauthRedirectComplete!!
          }
    )
  }

  public override fun serialize(encoder: Encoder, `value`: WorkflowPollRequestDto) {
    val structEncoder = encoder.beginStructure(descriptor)
    structEncoder.encodeStringElement(descriptor, 0, value.workflowSessionId)
    // The nested object has no default, so it is written every time after the session id, in index
    // order.
    structEncoder.encodeSerializableElement(descriptor, 1, `OAuthRedirectCompleteRequestDto$$serializer`, value.oauthRedirectComplete)
    structEncoder.endStructure(descriptor)
  }
}
