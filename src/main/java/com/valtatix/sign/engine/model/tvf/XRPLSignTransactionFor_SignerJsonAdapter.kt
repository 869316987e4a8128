/*
 * Maps a signer JSON object to and from XRPLSignTransactionFor.Signer. fromJson collects the three
 * keys into nullable locals and builds the Signer only after endObject, so any key may be missing
 * or come in any order. toJson writes the same three names in a fixed order, and one String
 * adapter serves all three fields.
 */
package com.valtatix.sign.engine.model.tvf

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class XRPLSignTransactionFor_SignerJsonAdapter(moshi: Moshi) : JsonAdapter<XRPLSignTransactionFor.Signer>() {
  /**
   * The indexes here must match the branches in fromJson: 0 is Account, 1 is SigningPubKey and 2
   * is TxnSignature.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("Account", "SigningPubKey",
      "TxnSignature")

  private val adapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "Account")

  override fun fromJson(reader: JsonReader): XRPLSignTransactionFor.Signer {
    var account: String? = null
    var signingPubKey: String? = null
    var txnSignature: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // If a key appears twice, the later value overwrites the earlier one.
        0 -> account = adapter.fromJson(reader)
        1 -> signingPubKey = adapter.fromJson(reader)
        2 -> txnSignature = adapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both skips are needed; skipping only the name would leave its value to be read as the
          // next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return XRPLSignTransactionFor.Signer(
        account = account,
        signingPubKey = signingPubKey,
        txnSignature = txnSignature
    )
  }

  override fun toJson(writer: JsonWriter, value: XRPLSignTransactionFor.Signer?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("Account")
    adapter.toJson(writer, value.account)
    writer.name("SigningPubKey")
    adapter.toJson(writer, value.signingPubKey)
    writer.name("TxnSignature")
    adapter.toJson(writer, value.txnSignature)
    writer.endObject()
  }

  /**
   * The capacity of 51 is 21 characters for the prefix, 29 for the type name and 1 for the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(51) {
      append("GeneratedJsonAdapter(").append("XRPLSignTransactionFor.Signer").append(')') }
}
