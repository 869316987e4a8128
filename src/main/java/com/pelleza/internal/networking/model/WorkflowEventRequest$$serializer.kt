// PluginGeneratedSerialDescriptor and UnknownFieldException are published-internal in
// kotlinx-serialization, made for serializers like this one.
@file:Suppress("INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package com.pelleza.internal.networking.model

import com.pelleza.internal.WorkflowEventRequestDto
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
 * Converts WorkflowEventRequestDto using three elements in fixed index order: 0
 * workflow_session_id, 1 webview_fallback_id and 2 events. The two ids are optional strings that
 * fall back to "", while events is required. childSerializers, deserialize and serialize all
 * depend on these indices matching the descriptor.
 */
internal object `WorkflowEventRequest$$serializer` : GeneratedSerializer<WorkflowEventRequestDto> {
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.pelleza.internal.networking.model.WorkflowEventRequest", this, 3).apply {
    addElement("workflow_session_id", isOptional = true)
    addElement("webview_fallback_id", isOptional = true)
    addElement("events", isOptional = false)
  }

  public override fun childSerializers(): Array<KSerializer<*>> {
    // childSerializers must list one serializer per descriptor element in index order. Both ids
    // share the string serializer, and events uses the entry at index 2 of the Dto's serializers
    // table, matching element 2.
    val eventsSerializer = WorkflowEventRequestDto.serializers[2].value as KSerializer<List<JsonObject?>>
    val stringSerializer = String.serializer()
    return arrayOf(stringSerializer, stringSerializer, eventsSerializer)
  }

  public override fun deserialize(decoder: Decoder): WorkflowEventRequestDto {
    val eventsSerializer = WorkflowEventRequestDto.serializers[2].value as KSerializer<List<JsonObject?>>
    var workflowSessionId: String? = null
    var webviewFallbackId: String? = null
    var events: List<JsonObject?>? = null
    // Each decoded element sets its own bit (1, 2 or 4), so the constructor step can tell an
    // absent element from one that was read.
    var bitMask0 = 0
    val structDecoder = decoder.beginStructure(descriptor)
    // In sequential mode the decoder supplies every element in index order, so all three are read
    // directly and all three bits are set.
    if (structDecoder.decodeSequentially()) {
      workflowSessionId = structDecoder.decodeStringElement(descriptor, 0)
      bitMask0 = bitMask0 or 1
      webviewFallbackId = structDecoder.decodeStringElement(descriptor, 1)
      bitMask0 = bitMask0 or 2
      events = structDecoder.decodeSerializableElement(descriptor, 2, eventsSerializer, null)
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
            webviewFallbackId = structDecoder.decodeStringElement(descriptor, index)
            bitMask0 = bitMask0 or 2
          }
          2 -> {
            // The list read so far is passed in, so if events appears twice the decoder receives
            // the earlier value.
            events = structDecoder.decodeSerializableElement(descriptor, index, eventsSerializer, events)
            bitMask0 = bitMask0 or 4
          }
          else -> throw UnknownFieldException(index)
        }
      }
    }
    structDecoder.endStructure(descriptor)
    // Example: input carrying only events gives bitMask0 = 4. Bits 1 and 2 are clear, so both ids
    // become "" and events is the list that was read. Input without events leaves bit 4 clear and
    // throws MissingFieldException.
    return WorkflowEventRequestDto(
        workflowSessionId = if (bitMask0 and 1 == 0) "" else workflowSessionId!!,
        webviewFallbackId = if (bitMask0 and 2 == 0) "" else webviewFallbackId!!,
        events =
          if (bitMask0 and 4 == 0) {
            throw MissingFieldException("events", descriptor.serialName)
          } else {
            events!!
          }
    )
  }

  public override fun serialize(encoder: Encoder, `value`: WorkflowEventRequestDto) {
    val eventsSerializer = WorkflowEventRequestDto.serializers[2].value as KSerializer<List<JsonObject?>>
    val structEncoder = encoder.beginStructure(descriptor)
    // Empty ids are the defaults and are only written when defaults are encoded.
    if (structEncoder.shouldEncodeElementDefault(descriptor, 0) || value.workflowSessionId != "") {
      structEncoder.encodeStringElement(descriptor, 0, value.workflowSessionId)
    }

    if (structEncoder.shouldEncodeElementDefault(descriptor, 1) || value.webviewFallbackId != "") {
      structEncoder.encodeStringElement(descriptor, 1, value.webviewFallbackId)
    }

    // events has no default, so it is written every time with no shouldEncodeElementDefault check.
    structEncoder.encodeSerializableElement(descriptor, 2, eventsSerializer, value.events)
    structEncoder.endStructure(descriptor)
  }
}
