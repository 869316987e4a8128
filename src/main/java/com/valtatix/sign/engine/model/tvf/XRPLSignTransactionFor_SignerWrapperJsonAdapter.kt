/*
 * Reads and writes an object whose only known key, "Signer", holds a nested signer. The nested
 * value goes to whatever adapter this Moshi instance returns for XRPLSignTransactionFor.Signer.
 * Other keys are skipped, and a missing Signer key leaves signer null.
 */
package com.valtatix.sign.engine.model.tvf

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class XRPLSignTransactionFor_SignerWrapperJsonAdapter(moshi: Moshi) :
    JsonAdapter<XRPLSignTransactionFor.SignerWrapper>() {
  private val options: JsonReader.Options = JsonReader.Options.of("Signer")

  /**
   * The adapter is looked up once at construction, so every nested read and write reuses it.
   */
  private val adapter: JsonAdapter<XRPLSignTransactionFor.Signer?> =
      moshi.adapter(XRPLSignTransactionFor.Signer::class.java, emptySet(), "Signer")

  override fun fromJson(reader: JsonReader): XRPLSignTransactionFor.SignerWrapper {
    var signer: XRPLSignTransactionFor.Signer? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> signer = adapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return XRPLSignTransactionFor.SignerWrapper(
        signer = signer
    )
  }

  override fun toJson(writer: JsonWriter, value: XRPLSignTransactionFor.SignerWrapper?) {
    // A null wrapper is rejected here; only the nested signer may be passed on as null.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("Signer")
    adapter.toJson(writer, value.signer)
    writer.endObject()
  }

  /**
   * The capacity of 58 is 21 for the prefix, 36 for "XRPLSignTransactionFor.SignerWrapper" and 1
   * for the parenthesis.
   */
  override fun toString(): String = buildString(58) {
      append("GeneratedJsonAdapter(").append("XRPLSignTransactionFor.SignerWrapper").append(')') }
}
