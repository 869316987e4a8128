/*
 * Converts an amount object with currency, issuer and value keys to and from
 * XRPLSignTransaction.TakerPays. All three are read as nullable strings, so any of them may be
 * absent, and none is checked for content or format. Unknown keys are skipped. toJson writes the
 * three names in a fixed order even when a field is null, leaving null handling to the writer.
 */
package com.valtatix.sign.engine.model.tvf

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class XRPLSignTransaction_TakerPaysJsonAdapter(moshi: Moshi) :
    JsonAdapter<XRPLSignTransaction.TakerPays>() {
  /**
   * The order sets the indexes matched in fromJson: 0 is currency, 1 is issuer and 2 is value.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("currency", "issuer", "value")

  private val adapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "currency")

  override fun fromJson(reader: JsonReader): XRPLSignTransaction.TakerPays {
    var currency: String? = null
    var issuer: String? = null
    // This local shares its name with the TakerPays field it fills and with toJson's parameter.
    var value: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> currency = adapter.fromJson(reader)
        1 -> issuer = adapter.fromJson(reader)
        2 -> value = adapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return XRPLSignTransaction.TakerPays(
        currency = currency,
        issuer = issuer,
        value = value
    )
  }

  override fun toJson(writer: JsonWriter, value: XRPLSignTransaction.TakerPays?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("currency")
    adapter.toJson(writer, value.currency)
    writer.name("issuer")
    adapter.toJson(writer, value.issuer)
    writer.name("value")
    // Here value.value is the amount field of the TakerPays parameter, which is itself named
    // value.
    adapter.toJson(writer, value.value)
    writer.endObject()
  }

  /**
   * The capacity of 51 is 21 for the prefix, 29 for "XRPLSignTransaction.TakerPays" and 1 for the
   * parenthesis.
   */
  override fun toString(): String = buildString(51) {
      append("GeneratedJsonAdapter(").append("XRPLSignTransaction.TakerPays").append(')') }
}
