/*
 * Maps the XRPL sign-transaction JSON through Moshi's streaming API. Only the "TakerPays" key is
 * read or written, through the Moshi adapter for TakerPays, and any other key is skipped.
 */
package com.valtatix.sign.engine.model.tvf

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class XRPLSignTransaction_TransactionJsonJsonAdapter(moshi: Moshi) :
    JsonAdapter<XRPLSignTransaction.TransactionJson>() {
  /**
   * selectName gives 0 for "TakerPays" and -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("TakerPays")

  private val adapter: JsonAdapter<XRPLSignTransaction.TakerPays?> =
      moshi.adapter(XRPLSignTransaction.TakerPays::class.java, emptySet(), "takerPays")

  override fun fromJson(reader: JsonReader): XRPLSignTransaction.TransactionJson {
    var takerPays: XRPLSignTransaction.TakerPays? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A transaction without TakerPays (a plain payment) leaves it null.
        0 -> takerPays = adapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return XRPLSignTransaction.TransactionJson(
        takerPays = takerPays
    )
  }

  override fun toJson(writer: JsonWriter, value: XRPLSignTransaction.TransactionJson?) {
    if (value == null) {
      // Rejects a null value; a null takerPays is still written under the "TakerPays" key.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("TakerPays")
    adapter.toJson(writer, value.takerPays)
    writer.endObject()
  }

  /**
   * 57 = 21 for the prefix + 35 for the type name + 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(57) {
      append("GeneratedJsonAdapter(").append("XRPLSignTransaction.TransactionJson").append(')') }
}
