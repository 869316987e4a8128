// PluginGeneratedSerialDescriptor and UnknownFieldException are published-internal in
// kotlinx-serialization, made for serializers like this one.
@file:Suppress("INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package com.pelleza.internal.networking.model

import com.pelleza.internal.workflow.panes.data.PaneDto
import com.pelleza.internal.networking.model.WebviewFallback
import com.pelleza.internal.WorkflowNextResponseDto
import com.pelleza.internal.workflow.panes.data.`PaneDto$$serializer`
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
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
 * Converts WorkflowNextResponseDto with one required string, workflow_session_id, and three
 * nullable optional elements: webview_fallback, request_id and next_pane. Absent optional elements
 * decode to null, and null ones are left out on output unless the format encodes defaults. A
 * response holding only a session id therefore round-trips to the same object.
 */
internal object `WorkflowNextResponse$$serializer` : GeneratedSerializer<WorkflowNextResponseDto> {
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.pelleza.internal.networking.model.WorkflowNextResponse", this, 4).apply {
    addElement("workflow_session_id", isOptional = false)
    addElement("webview_fallback", isOptional = true)
    addElement("request_id", isOptional = true)
    addElement("next_pane", isOptional = true)
  }

  /**
   * The nullable wrappers let each optional element take an explicit null as well as a value. The
   * session id at index 0 uses the plain string serializer.
   */
  public override fun childSerializers(): Array<KSerializer<*>> {
    return arrayOf(
      String.serializer(),
      `WebviewFallback$$serializer`.nullable,
      String.serializer().nullable,
      `PaneDto$$serializer`.nullable
    )
  }

  public override fun deserialize(decoder: Decoder): WorkflowNextResponseDto {
    var workflowSessionId: String? = null
    var webviewFallback: WebviewFallback? = null
    var requestId: String? = null
    var nextPane: PaneDto? = null
    // Bits 1, 2, 4 and 8 track elements 0 to 3 in that order.
    var bitMask0 = 0
    val structDecoder = decoder.beginStructure(descriptor)
    if (structDecoder.decodeSequentially()) {
      workflowSessionId = structDecoder.decodeStringElement(descriptor, 0)
      bitMask0 = bitMask0 or 1
      // decodeNullableSerializableElement yields null when the input holds an explicit null, so a
      // set bit does not imply a non-null value.
      webviewFallback = structDecoder.decodeNullableSerializableElement(descriptor, 1, `WebviewFallback$$serializer`, null)
      bitMask0 = bitMask0 or 2
      requestId = structDecoder.decodeNullableSerializableElement(descriptor, 2, String.serializer(), null)
      bitMask0 = bitMask0 or 4
      nextPane = structDecoder.decodeNullableSerializableElement(descriptor, 3, `PaneDto$$serializer`, null)
      bitMask0 = bitMask0 or 8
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
            // Each optional element passes its current value as the previous one, so a repeated
            // key hands the earlier value to the decoder.
            webviewFallback = structDecoder.decodeNullableSerializableElement(descriptor, index, `WebviewFallback$$serializer`, webviewFallback)
            bitMask0 = bitMask0 or 2
          }
          2 -> {
            requestId = structDecoder.decodeNullableSerializableElement(descriptor, index, String.serializer(), requestId)
            bitMask0 = bitMask0 or 4
          }
          3 -> {
            nextPane = structDecoder.decodeNullableSerializableElement(descriptor, index, `PaneDto$$serializer`, nextPane)
            bitMask0 = bitMask0 or 8
          }
          else -> throw UnknownFieldException(index)
        }
      }
    }
    structDecoder.endStructure(descriptor)
    // Only the bit-1 check can throw. For bits 2, 4 and 8, a clear bit and an explicit null both
    // produce null. Example: input with workflow_session_id and next_pane gives bitMask0 = 1 or 8
    // = 9, so webviewFallback and requestId are null and nextPane is the decoded pane.
    return WorkflowNextResponseDto(
      workflowSessionId =
        if (bitMask0 and 1 == 0) {
          throw MissingFieldException("workflow_session_id", descriptor.serialName)
        } else {
          workflowSessionId!!
        },
      webviewFallback =
        if (bitMask0 and 2 == 0) {
          null
        } else {
          webviewFallback
        },
      requestId =
        if (bitMask0 and 4 == 0) {
          null
        } else {
          requestId
        },
      nextPane =
        if (bitMask0 and 8 == 0) {
          null
        } else {
          nextPane
        })
  }

  public override fun serialize(encoder: Encoder, `value`: WorkflowNextResponseDto) {
    val structEncoder = encoder.beginStructure(descriptor)
    structEncoder.encodeStringElement(descriptor, 0, value.workflowSessionId)
    // Each optional element is written only when it is non-null or the format encodes defaults,
    // because null is what an absent element decodes to.
    if (structEncoder.shouldEncodeElementDefault(descriptor, 1) || value.webviewFallback != null) {
      structEncoder.encodeNullableSerializableElement(descriptor, 1, `WebviewFallback$$serializer`, value.webviewFallback)
    }

    if (structEncoder.shouldEncodeElementDefault(descriptor, 2) || value.requestId != null) {
      structEncoder.encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.requestId)
    }

    if (structEncoder.shouldEncodeElementDefault(descriptor, 3) || value.nextPane != null) {
      structEncoder.encodeNullableSerializableElement(descriptor, 3, `PaneDto$$serializer`, value.nextPane)
    }

    structEncoder.endStructure(descriptor)
  }
}
