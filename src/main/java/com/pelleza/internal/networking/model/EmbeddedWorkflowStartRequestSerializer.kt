// PluginGeneratedSerialDescriptor and UnknownFieldException are published-internal in
// kotlinx-serialization, made for serializers like this one.
@file:Suppress("INVISIBLE_REFERENCE")

package com.pelleza.internal.networking.model

import com.pelleza.internal.ClientCapabilities
import com.pelleza.internal.DeviceMetadata
import com.pelleza.internal.EmbeddedLinkTokenConfig
import com.pelleza.internal.EmbeddedWorkflowStartRequest
import com.pelleza.internal.networking.model.SdkMetadata
import kotlinx.serialization.InternalSerializationApi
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
 * Converts an EmbeddedWorkflowStartRequest to and from an encoded structure of five named elements
 * through the kotlinx-serialization encoder and decoder API. The descriptor fixes each element's
 * name and index, and childSerializers lists a serializer for each index. serialize and
 * deserialize use those same indices, so all four must change together when an element is added,
 * removed or reordered. Four elements are nested objects handed to their own generated
 * serializers, and open_started_at is a plain string. Decoding gathers the values into nullable
 * locals plus a bit mask and passes both to the class constructor.
 */
@OptIn(InternalSerializationApi::class)
internal object `EmbeddedWorkflowStartRequest$$serializer` : GeneratedSerializer<EmbeddedWorkflowStartRequest> {
  /**
   * Element indices follow the order of the addElement calls, so sdk_metadata is 0 and
   * open_started_at is 4. The false argument marks each element as not optional.
   */
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.pelleza.internal.networking.model.EmbeddedWorkflowStartRequest", this, 5).apply {
    addElement("sdk_metadata", false)
    addElement("device_metadata", false)
    addElement("client_capabilities", false)
    addElement("embedded_link_token_configuration", false)
    addElement("open_started_at", false)
  }

  /**
   * Entries must stay in element index order. Index 4 uses the built-in String serializer, which
   * matches the encodeStringElement and decodeStringElement calls below.
   */
  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(`SdkMetadata$$serializer`,
      `DeviceMetadata$$serializer`, `ClientCapabilities$$serializer`,
      `EmbeddedLinkTokenConfig$$serializer`, String.serializer())

  override fun serialize(encoder: Encoder, `value`: EmbeddedWorkflowStartRequest) {
    val descriptor = descriptor
    // Each element is written by index between beginStructure and endStructure. All five are
    // written on every call, with no check for default values.
    val composite = encoder.beginStructure(descriptor)
    composite.encodeSerializableElement(descriptor = descriptor, index = 0, serializer =
        `SdkMetadata$$serializer`, value = value.sdkMetadata)
    composite.encodeSerializableElement(descriptor = descriptor, index = 1, serializer =
        `DeviceMetadata$$serializer`, value = value.deviceMetadata)
    composite.encodeSerializableElement(descriptor = descriptor, index = 2, serializer =
        `ClientCapabilities$$serializer`, value = value.clientCapabilities)
    composite.encodeSerializableElement(descriptor = descriptor, index = 3, serializer =
        `EmbeddedLinkTokenConfig$$serializer`, value = value.embeddedLinkTokenConfig)
    composite.encodeStringElement(descriptor = descriptor, index = 4, value = value.openStartedAt)
    composite.endStructure(descriptor)
  }

  override fun deserialize(decoder: Decoder): EmbeddedWorkflowStartRequest {
    val descriptor = descriptor
    val composite = decoder.beginStructure(descriptor)
    // Bit 1 shl i records that element i was read, so a full read gives 0x1F (31). Input missing
    // only open_started_at gives 0x0F (15), and openStartedAt stays null.
    var seen0: Int = 0
    var sdkMetadata: SdkMetadata? = null
    var deviceMetadata: DeviceMetadata? = null
    var clientCapabilities: ClientCapabilities? = null
    var embeddedLinkTokenConfig: EmbeddedLinkTokenConfig? = null
    var openStartedAt: String? = null
    // When the decoder reports sequential mode, it supplies elements in descriptor order, so all
    // five are read in turn without asking for indices.
    if (composite.decodeSequentially()) {
      // previousValue is still null here, because on this path each element is read exactly once.
      sdkMetadata = composite.decodeSerializableElement(descriptor = descriptor, index = 0,
          deserializer = `SdkMetadata$$serializer`, previousValue = sdkMetadata)
      seen0 = seen0 or 0x1
      deviceMetadata = composite.decodeSerializableElement(descriptor = descriptor, index = 1,
          deserializer = `DeviceMetadata$$serializer`, previousValue = deviceMetadata)
      seen0 = seen0 or 0x2
      clientCapabilities = composite.decodeSerializableElement(descriptor = descriptor, index = 2,
          deserializer = `ClientCapabilities$$serializer`, previousValue = clientCapabilities)
      seen0 = seen0 or 0x4
      embeddedLinkTokenConfig = composite.decodeSerializableElement(descriptor = descriptor, index = 3,
          deserializer = `EmbeddedLinkTokenConfig$$serializer`, previousValue = embeddedLinkTokenConfig)
      seen0 = seen0 or 0x8
      openStartedAt = composite.decodeStringElement(descriptor, index = 4)
      seen0 = seen0 or 0x10
    }
    else {
      var index = 0
      // Otherwise the decoder names each element's index until it returns DECODE_DONE, and
      // elements may arrive in any order. A repeated element is decoded again with the earlier
      // value as previousValue, and the result replaces the local.
      while(index != CompositeDecoder.DECODE_DONE) {
        index = composite.decodeElementIndex(descriptor = descriptor)
        // An index outside 0..4 throws UnknownFieldException, which ends decoding before the
        // constructor is reached.
        when (index) {
          CompositeDecoder.DECODE_DONE -> break
          0 -> {
            sdkMetadata = composite.decodeSerializableElement(descriptor = descriptor, index = 0,
                deserializer = `SdkMetadata$$serializer`, previousValue = sdkMetadata)
            seen0 = seen0 or 0x1
          }
          1 -> {
            deviceMetadata = composite.decodeSerializableElement(descriptor = descriptor, index = 1,
                deserializer = `DeviceMetadata$$serializer`, previousValue = deviceMetadata)
            seen0 = seen0 or 0x2
          }
          2 -> {
            clientCapabilities = composite.decodeSerializableElement(descriptor = descriptor, index = 2,
                deserializer = `ClientCapabilities$$serializer`, previousValue = clientCapabilities)
            seen0 = seen0 or 0x4
          }
          3 -> {
            embeddedLinkTokenConfig = composite.decodeSerializableElement(descriptor = descriptor, index = 3,
                deserializer = `EmbeddedLinkTokenConfig$$serializer`, previousValue = embeddedLinkTokenConfig)
            seen0 = seen0 or 0x8
          }
          4 -> {
            openStartedAt = composite.decodeStringElement(descriptor, index = 4)
            seen0 = seen0 or 0x10
          }
          else -> throw UnknownFieldException(index)
        }
      }
    }
    composite.endStructure(descriptor)
    // The mask is the first constructor argument, followed by the five values in index order, so
    // the constructor receives which elements were present together with locals that may be null.
    return EmbeddedWorkflowStartRequest(seen0, sdkMetadata, deviceMetadata, clientCapabilities, embeddedLinkTokenConfig, openStartedAt)
  }
}
