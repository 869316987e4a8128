// PluginGeneratedSerialDescriptor and UnknownFieldException are published-internal in
// kotlinx-serialization, made for serializers like this one.
@file:Suppress("INVISIBLE_REFERENCE")

package com.pelleza.internal.networking.model

import com.pelleza.internal.InstitutionSelectComponentConfiguration
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * Converts an InstitutionSelectComponentConfiguration to and from a structure with no elements.
 * serialize opens and closes an empty structure. deserialize accepts input only if it holds no
 * elements, then builds the object with a zero field mask.
 */
@OptIn(InternalSerializationApi::class)
internal object `InstitutionSelectComponentConfiguration$$serializer` :
    GeneratedSerializer<InstitutionSelectComponentConfiguration> {
  /**
   * The element count is 0, so the descriptor holds no element names, and childSerializers returns
   * an empty array to match.
   */
  override val descriptor: SerialDescriptor =
      PluginGeneratedSerialDescriptor("com.pelleza.internal.networking.model.InstitutionSelectComponentConfiguration", this, 0)

  override fun childSerializers(): Array<KSerializer<*>> = arrayOf()

  override fun serialize(encoder: Encoder, value: InstitutionSelectComponentConfiguration) {
    val descriptor = descriptor
    val composite = encoder.beginStructure(descriptor)
    composite.endStructure(descriptor)
  }

  override fun deserialize(decoder: Decoder): InstitutionSelectComponentConfiguration {
    val descriptor = descriptor
    val composite = decoder.beginStructure(descriptor)
    // Sequential mode has nothing to read. In index mode, the first index other than DECODE_DONE
    // throws UnknownFieldException, so any element in the input ends decoding.
    if (!composite.decodeSequentially()) {
      var index = 0
      while(index != CompositeDecoder.DECODE_DONE) {
        index = composite.decodeElementIndex(descriptor = descriptor)
        when (index) {
          CompositeDecoder.DECODE_DONE -> break
          else -> throw UnknownFieldException(index)
        }
      }
    }
    composite.endStructure(descriptor)
    // The argument 0 is the field mask: no bits can be set when the class has no elements.
    return InstitutionSelectComponentConfiguration(0)
  }
}
