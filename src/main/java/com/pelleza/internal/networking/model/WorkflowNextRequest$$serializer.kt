// PluginGeneratedSerialDescriptor and UnknownFieldException are published-internal in
// kotlinx-serialization, made for serializers like this one.
@file:Suppress("INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package com.pelleza.internal.networking.model

import com.pelleza.internal.WorkflowNextRequestDto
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
import kotlinx.serialization.json.JsonObject

/**
 * Converts WorkflowNextRequestDto with three required elements: 0 workflow_session_id, 1
 * continuation_token and 2 pane_outputs. None has a default, so decoding rejects input that lacks
 * any of them, and serialization writes all three unconditionally.
 */
internal object `WorkflowNextRequest$$serializer` : GeneratedSerializer<WorkflowNextRequestDto> {
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.pelleza.internal.networking.model.WorkflowNextRequest", this, 3).apply {
    addElement("workflow_session_id", isOptional = false)
    addElement("continuation_token", isOptional = false)
    addElement("pane_outputs", isOptional = false)
  }

  public override fun childSerializers(): Array<KSerializer<*>> {
    // Entries must follow descriptor index order: two string serializers, then the pane outputs
    // list serializer taken from entry 2 of the Dto's serializers table.
    val paneOutputsSerializer = WorkflowNextRequestDto.serializers[2].value as KSerializer<List<JsonObject?>>
    val stringSerializer = String.serializer()
    return arrayOf(stringSerializer, stringSerializer, paneOutputsSerializer)
  }

  public override fun deserialize(decoder: Decoder): WorkflowNextRequestDto {
    val paneOutputsSerializer = WorkflowNextRequestDto.serializers[2].value as KSerializer<List<JsonObject?>>
    var workflowSessionId: String? = null
    var continuationToken: String? = null
    var paneOutputs: List<JsonObject?>? = null
    // Bits 1, 2 and 4 record which of the three elements were read. Each `!!` below runs only
    // after its matching bit is confirmed set.
    var bitMask0 = 0
    val structDecoder = decoder.beginStructure(descriptor)
    // Sequential mode guarantees all three elements in index order, so they are read without the
    // index loop.
    if (structDecoder.decodeSequentially()) {
      workflowSessionId = structDecoder.decodeStringElement(descriptor, 0)
      bitMask0 = bitMask0 or 1
      continuationToken = structDecoder.decodeStringElement(descriptor, 1)
      bitMask0 = bitMask0 or 2
      paneOutputs = structDecoder.decodeSerializableElement(descriptor, 2, paneOutputsSerializer, null)
      bitMask0 = bitMask0 or 4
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
            continuationToken = structDecoder.decodeStringElement(descriptor, index)
            bitMask0 = bitMask0 or 2
          }
          2 -> {
            // The list read so far is passed back in, so a repeated pane_outputs key hands the
            // earlier value to the decoder.
            paneOutputs = structDecoder.decodeSerializableElement(descriptor, index, paneOutputsSerializer, paneOutputs)
            bitMask0 = bitMask0 or 4
          }
          else -> throw UnknownFieldException(index)
        }
      }
    }
    structDecoder.endStructure(descriptor)
    // Example: input with workflow_session_id and pane_outputs but no continuation_token gives
    // bitMask0 = 1 or 4 = 5. The bit-1 check passes, then bit 2 is clear and MissingFieldException
    // names continuation_token. Checks run in argument order, so the first absent element in index
    // order is the one reported.
    return WorkflowNextRequestDto(
        workflowSessionId =
          if (bitMask0 and 1 == 0) {
            throw MissingFieldException("workflow_session_id", descriptor.serialName)
          } else {
            workflowSessionId!!
          },
        continuationToken =
          if (bitMask0 and 2 == 0) {
            throw MissingFieldException("continuation_token", descriptor.serialName)
          } else {
            continuationToken!!
          },
        paneOutputs =
          if (bitMask0 and 4 == 0) {
            throw MissingFieldException("pane_outputs", descriptor.serialName)
          } else {
            paneOutputs!!
          }
    )
  }

  public override fun serialize(encoder: Encoder, `value`: WorkflowNextRequestDto) {
    val paneOutputsSerializer = WorkflowNextRequestDto.serializers[2].value as KSerializer<List<JsonObject?>>
    val structEncoder = encoder.beginStructure(descriptor)
    // No shouldEncodeElementDefault checks appear here, since no element has a default that could
    // be omitted.
    structEncoder.encodeStringElement(descriptor, 0, value.workflowSessionId)
    structEncoder.encodeStringElement(descriptor, 1, value.continuationToken)
    structEncoder.encodeSerializableElement(descriptor, 2, paneOutputsSerializer, value.paneOutputs)
    structEncoder.endStructure(descriptor)
  }
}
