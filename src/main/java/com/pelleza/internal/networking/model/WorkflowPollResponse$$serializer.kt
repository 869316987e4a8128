// PluginGeneratedSerialDescriptor and UnknownFieldException are published-internal in
// kotlinx-serialization, made for serializers like this one.
@file:Suppress("INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package com.pelleza.internal.networking.model

import com.pelleza.internal.OAuthRedirectCompleteResponseDto
import com.pelleza.internal.WorkflowPollResponseDto
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * Converts WorkflowPollResponseDto, whose single element oauth_redirect_complete is nullable and
 * optional. An absent element and an explicit null both decode to null, and null is left out on
 * output unless the format encodes defaults.
 */
internal object `WorkflowPollResponse$$serializer` : GeneratedSerializer<WorkflowPollResponseDto> {
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.pelleza.internal.networking.model.WorkflowPollResponse", this, 1).apply {
    addElement("oauth_redirect_complete", isOptional = true)
  }

  /**
   * The nullable wrapper lets the element accept an explicit null in the input.
   */
  public override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
    `OAuthRedirectCompleteResponseDto$$serializer`.nullable,
  )

  public override fun deserialize(decoder: Decoder): WorkflowPollResponseDto {
    var oauthRedirectComplete: OAuthRedirectCompleteResponseDto? = null
    // Bit 1 marks that element 0 was seen. It is the only element, so the mask ends as either 0 or
    // 1.
    var bitMask0 = 0
    val structDecoder = decoder.beginStructure(descriptor)
    if (structDecoder.decodeSequentially()) {
      oauthRedirectComplete = structDecoder.decodeNullableSerializableElement(descriptor, 0, `OAuthRedirectCompleteResponseDto$$serializer`, null)
      bitMask0 = bitMask0 or 1
    } else {
      var done = false
      while (!done) {
        when (val index = structDecoder.decodeElementIndex(descriptor)) {
          CompositeDecoder.DECODE_DONE -> done = true
          0 -> {
            // The current value is passed as the previous one, so a repeated key gives the nested
            // decoder the earlier value.
            oauthRedirectComplete = structDecoder.decodeNullableSerializableElement(descriptor, index, `OAuthRedirectCompleteResponseDto$$serializer`, oauthRedirectComplete)
            bitMask0 = bitMask0 or 1
          }
          else -> throw UnknownFieldException(index)
        }
      }
    }
    structDecoder.endStructure(descriptor)
    // No branch throws here. With bitMask0 = 0, as for an empty object, the result carries null,
    // the same as when the key holds null.
    return WorkflowPollResponseDto(
        oauthRedirectComplete =
          if (bitMask0 and 1 == 0) {
            null
          } else {
            oauthRedirectComplete
          }
    )
  }

  public override fun serialize(encoder: Encoder, `value`: WorkflowPollResponseDto) {
    val structEncoder = encoder.beginStructure(descriptor)
    // A null value is skipped unless defaults are encoded, since leaving it out decodes back to
    // the same null.
    if (structEncoder.shouldEncodeElementDefault(descriptor, 0) || value.oauthRedirectComplete != null) {
      structEncoder.encodeNullableSerializableElement(descriptor, 0, `OAuthRedirectCompleteResponseDto$$serializer`, value.oauthRedirectComplete)
    }

    structEncoder.endStructure(descriptor)
  }
}
