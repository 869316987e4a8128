// PluginGeneratedSerialDescriptor and UnknownFieldException are published-internal in
// kotlinx-serialization, made for serializers like this one.
@file:Suppress("INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package com.pelleza.internal.networking.model

import com.pelleza.internal.WebviewFallbackOpenDto
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * Maps WebviewFallbackOpenDto to and from an empty structure. The descriptor is built with zero
 * elements, so nothing is read or written between the structure's start and end.
 */
internal object `WebviewFallbackOpen$$serializer` : GeneratedSerializer<WebviewFallbackOpenDto> {
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.pelleza.internal.networking.model.WebviewFallbackOpen", this, 0)

  public override fun childSerializers(): Array<KSerializer<*>> = emptyArray()

  public override fun deserialize(decoder: Decoder): WebviewFallbackOpenDto {
    val structDecoder = decoder.beginStructure(descriptor)
    // In sequential mode the decoder promises elements in descriptor order; with zero elements
    // there is nothing to read, so the structure is closed at once.
    if (structDecoder.decodeSequentially()) {
      structDecoder.endStructure(descriptor)
      return WebviewFallbackOpenDto()
    }
    // The descriptor has no elements, so any index other than DECODE_DONE is unknown.
    while (true) {
      when (val index = structDecoder.decodeElementIndex(descriptor)) {
        CompositeDecoder.DECODE_DONE -> break
        else -> throw UnknownFieldException(index)
      }
    }
    // Both decode paths build a fresh WebviewFallbackOpenDto with no arguments, so any accepted
    // input yields the same default object.
    structDecoder.endStructure(descriptor)
    return WebviewFallbackOpenDto()
  }

  public override fun serialize(encoder: Encoder, `value`: WebviewFallbackOpenDto) {
    // Opening and at once closing the structure still emits an empty container, for example {} in
    // JSON.
    val structEncoder = encoder.beginStructure(descriptor)
    structEncoder.endStructure(descriptor)
  }
}
