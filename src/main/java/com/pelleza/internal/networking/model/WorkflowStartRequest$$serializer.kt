// PluginGeneratedSerialDescriptor and UnknownFieldException are published-internal in
// kotlinx-serialization, made for serializers like this one.
@file:Suppress("INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package com.pelleza.internal.networking.model

import com.pelleza.internal.ClientCapabilities
import com.pelleza.internal.DeviceMetadata
import com.pelleza.internal.LinkTokenConfig
import com.pelleza.internal.networking.model.SdkMetadata
import com.pelleza.internal.WorkflowStartRequestDto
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
 * Converts WorkflowStartRequestDto with six elements: four nested objects (sdk_metadata,
 * device_metadata, client_capabilities, link_token_configuration), the open_started_at string and
 * the is_eager_start boolean. The first five are required. is_eager_start is optional with a
 * default of true, and both the decode fallback and the serialize check depend on that default.
 */
internal object `WorkflowStartRequest$$serializer` : GeneratedSerializer<WorkflowStartRequestDto> {
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.pelleza.internal.networking.model.WorkflowStartRequest", this, 6).apply {
    addElement("sdk_metadata", isOptional = false)
    addElement("device_metadata", isOptional = false)
    addElement("client_capabilities", isOptional = false)
    addElement("link_token_configuration", isOptional = false)
    addElement("open_started_at", isOptional = false)
    addElement("is_eager_start", isOptional = true)
  }

  public override fun childSerializers(): Array<KSerializer<*>> {
    // Order must match descriptor indices 0 to 5. Each nested object uses its own serializer, and
    // none is wrapped in nullable.
    return arrayOf(
      `SdkMetadata$$serializer`,
      `DeviceMetadata$$serializer`,
      `ClientCapabilities$$serializer`,
      `LinkTokenConfig$$serializer`,
      String.serializer(),
      Boolean.serializer()
    )
  }

  public override fun deserialize(decoder: Decoder): WorkflowStartRequestDto {
    var sdkMetadata: SdkMetadata? = null
    var deviceMetadata: DeviceMetadata? = null
    var clientCapabilities: ClientCapabilities? = null
    var linkTokenConfig: LinkTokenConfig? = null
    var openStartedAt: String? = null
    // The false here is only a starting value. Whether is_eager_start was read is tracked by bit
    // 32, not by this variable.
    var isEagerStart = false
    // Bits 1, 2, 4, 8, 16 and 32 stand for indices 0 to 5; the bit for an element is 1 shl its
    // index.
    var bitMask0 = 0
    val structDecoder = decoder.beginStructure(descriptor)
    // Sequential mode guarantees all six elements in index order, so each is read directly and
    // every bit is set.
    if (structDecoder.decodeSequentially()) {
      sdkMetadata = structDecoder.decodeSerializableElement(descriptor, 0, `SdkMetadata$$serializer`, null)
      bitMask0 = bitMask0 or 1
      deviceMetadata = structDecoder.decodeSerializableElement(descriptor, 1, `DeviceMetadata$$serializer`, null)
      bitMask0 = bitMask0 or 2
      clientCapabilities = structDecoder.decodeSerializableElement(descriptor, 2, `ClientCapabilities$$serializer`, null)
      bitMask0 = bitMask0 or 4
      linkTokenConfig = structDecoder.decodeSerializableElement(descriptor, 3, `LinkTokenConfig$$serializer`, null)
      bitMask0 = bitMask0 or 8
      openStartedAt = structDecoder.decodeStringElement(descriptor, 4)
      bitMask0 = bitMask0 or 16
      isEagerStart = structDecoder.decodeBooleanElement(descriptor, 5)
      bitMask0 = bitMask0 or 32
    } else {
      var done = false
      while (!done) {
        when (val index = structDecoder.decodeElementIndex(descriptor)) {
          CompositeDecoder.DECODE_DONE -> done = true
          0 -> {
            // Each nested object passes its current value as the previous one, so a repeated key
            // hands the earlier value to that object's decoder.
            sdkMetadata = structDecoder.decodeSerializableElement(descriptor, index, `SdkMetadata$$serializer`, sdkMetadata)
            bitMask0 = bitMask0 or 1
          }
          1 -> {
            deviceMetadata = structDecoder.decodeSerializableElement(descriptor, index, `DeviceMetadata$$serializer`, deviceMetadata)
            bitMask0 = bitMask0 or 2
          }
          2 -> {
            clientCapabilities = structDecoder.decodeSerializableElement(descriptor, index, `ClientCapabilities$$serializer`, clientCapabilities)
            bitMask0 = bitMask0 or 4
          }
          3 -> {
            linkTokenConfig = structDecoder.decodeSerializableElement(descriptor, index, `LinkTokenConfig$$serializer`, linkTokenConfig)
            bitMask0 = bitMask0 or 8
          }
          4 -> {
            openStartedAt = structDecoder.decodeStringElement(descriptor, index)
            bitMask0 = bitMask0 or 16
          }
          5 -> {
            // The boolean is read as a primitive with no null form, and setting bit 32 marks that
            // the input supplied it.
            isEagerStart = structDecoder.decodeBooleanElement(descriptor, index)
            bitMask0 = bitMask0 or 32
          }
          else -> throw UnknownFieldException(index)
        }
      }
    }
    structDecoder.endStructure(descriptor)
    // Required elements are checked in index order, so the first absent one in that order is named
    // in the MissingFieldException. Example: all five required elements present and is_eager_start
    // absent gives bitMask0 = 1+2+4+8+16 = 31. Bit 32 is clear, so isEagerStart becomes true even
    // though the local still holds false.
    return WorkflowStartRequestDto(
        sdkMetadata =
          if (bitMask0 and 1 == 0) {
            throw MissingFieldException("sdk_metadata", descriptor.serialName)
          } else {
            sdkMetadata!!
          },
        deviceMetadata =
          if (bitMask0 and 2 == 0) {
            throw MissingFieldException("device_metadata", descriptor.serialName)
          } else {
            deviceMetadata!!
          },
        clientCapabilities =
          if (bitMask0 and 4 == 0) {
            throw MissingFieldException("client_capabilities", descriptor.serialName)
          } else {
            clientCapabilities!!
          },
        linkTokenConfig =
          if (bitMask0 and 8 == 0) {
            throw MissingFieldException("link_token_configuration", descriptor.serialName)
          } else {
            linkTokenConfig!!
          },
        openStartedAt =
          if (bitMask0 and 16 == 0) {
            throw MissingFieldException("open_started_at", descriptor.serialName)
          } else {
            openStartedAt!!
          },
        isEagerStart =
          if (bitMask0 and 32 == 0) {
            true
          } else {
            isEagerStart
          }
    )
  }

  public override fun serialize(encoder: Encoder, `value`: WorkflowStartRequestDto) {
    val structEncoder = encoder.beginStructure(descriptor)
    // The four nested objects and the timestamp string have no defaults, so they are written every
    // time in index order before the optional boolean.
    structEncoder.encodeSerializableElement(descriptor, 0, `SdkMetadata$$serializer`, value.sdkMetadata)
    structEncoder.encodeSerializableElement(descriptor, 1, `DeviceMetadata$$serializer`, value.deviceMetadata)
    structEncoder.encodeSerializableElement(descriptor, 2, `ClientCapabilities$$serializer`, value.clientCapabilities)
    structEncoder.encodeSerializableElement(descriptor, 3, `LinkTokenConfig$$serializer`, value.linkTokenConfig)
    structEncoder.encodeStringElement(descriptor, 4, value.openStartedAt)
    // isEagerStart defaults to true, so it is only written when false or when defaults are encoded.
    if (structEncoder.shouldEncodeElementDefault(descriptor, 5) || value.isEagerStart != true) {
      structEncoder.encodeBooleanElement(descriptor, 5, value.isEagerStart)
    }

    structEncoder.endStructure(descriptor)
  }
}
