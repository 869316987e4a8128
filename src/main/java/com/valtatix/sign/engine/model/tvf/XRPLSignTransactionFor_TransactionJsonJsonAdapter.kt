/*
 * Maps the multi-signing transaction JSON through Moshi's streaming API. Only the "Signers" key is
 * read or written. The list goes through a Moshi adapter for List<SignerWrapper>, which in turn
 * handles each "Signer" object.
 */
package com.valtatix.sign.engine.model.tvf

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class XRPLSignTransactionFor_TransactionJsonJsonAdapter(moshi: Moshi) :
    JsonAdapter<XRPLSignTransactionFor.TransactionJson>() {
  /**
   * selectName returns 0 for "Signers" and -1 for any other name, the two cases fromJson handles.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("Signers")

  private val adapter: JsonAdapter<List<XRPLSignTransactionFor.SignerWrapper>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      XRPLSignTransactionFor.SignerWrapper::class.java), emptySet(), "signers")

  override fun fromJson(reader: JsonReader): XRPLSignTransactionFor.TransactionJson {
    // Stays null when the object has no "Signers" key.
    var signers: List<XRPLSignTransactionFor.SignerWrapper>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Each entry of "Signers" is a {"Signer": {…}} wrapper.
        0 -> signers = adapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return XRPLSignTransactionFor.TransactionJson(
        signers = signers
    )
  }

  override fun toJson(writer: JsonWriter, value: XRPLSignTransactionFor.TransactionJson?) {
    if (value == null) {
      // Fails instead of writing null. The "Signers" key below is always written, even when
      // signers is null.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("Signers")
    adapter.toJson(writer, value.signers)
    writer.endObject()
  }

  /**
   * 60 is the result length: 21 for the prefix, 38 for the type name, 1 for the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(60) {
      append("GeneratedJsonAdapter(").append("XRPLSignTransactionFor.TransactionJson").append(')') }
}
