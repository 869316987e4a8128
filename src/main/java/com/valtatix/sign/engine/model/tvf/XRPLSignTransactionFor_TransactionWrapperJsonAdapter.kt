/*
 * Converts an object holding "tx_json" to and from XRPLSignTransactionFor.TransactionWrapper. The
 * nested transaction is handed to the Moshi adapter for TransactionJson. Unlike the other fields
 * in these files, this key is required: fromJson rejects both an explicit null and an absent key,
 * so a TransactionWrapper is only ever built with a txJson.
 */
package com.valtatix.sign.engine.model.tvf

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class XRPLSignTransactionFor_TransactionWrapperJsonAdapter(moshi: Moshi) :
    JsonAdapter<XRPLSignTransactionFor.TransactionWrapper>() {
  private val options: JsonReader.Options = JsonReader.Options.of("tx_json")

  private val adapter: JsonAdapter<XRPLSignTransactionFor.TransactionJson?> =
      moshi.adapter(XRPLSignTransactionFor.TransactionJson::class.java, emptySet(), "tx_json")

  override fun fromJson(reader: JsonReader): XRPLSignTransactionFor.TransactionWrapper {
    var txJson: XRPLSignTransactionFor.TransactionJson? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit "tx_json": null fails at once, and the exception names the key and the
        // reader's current path.
        0 -> txJson = adapter.fromJson(reader) ?: throw Util.unexpectedNull("tx_json", "tx_json",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // txJson can still be null here only when no tx_json key appeared, and that case fails as a
    // missing property.
    return XRPLSignTransactionFor.TransactionWrapper(
        txJson = txJson ?: throw Util.missingProperty("tx_json", "tx_json", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: XRPLSignTransactionFor.TransactionWrapper?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("tx_json")
    adapter.toJson(writer, value.txJson)
    writer.endObject()
  }

  /**
   * The capacity of 63 is 21 for the prefix, 41 for the type name and 1 for the parenthesis.
   */
  override fun toString(): String = buildString(63) {
      append("GeneratedJsonAdapter(").append("XRPLSignTransactionFor.TransactionWrapper").append(')') }
}
