/*
 * Converts a TransactionWrapper to and from a JSON object whose only recognized key is "tx_json",
 * handing the nested value to a TransactionJson adapter obtained from Moshi. Reading ignores any
 * other key and fails if "tx_json" is absent or null, while writing rejects a null wrapper and
 * emits just that one key.
 */
package com.valtatix.sign.engine.model.tvf

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class XRPLSignTransaction_TransactionWrapperJsonAdapter(moshi: Moshi) : JsonAdapter<XRPLSignTransaction.TransactionWrapper>() {

    /**
     * selectName returns 0 for "tx_json" and -1 for any other key, which are the two cases
     * fromJson handles.
     */
    private val `selectOptions`: JsonReader.Options = JsonReader.Options.of("tx_json")

    private val txJsonAdapter: JsonAdapter<XRPLSignTransaction.TransactionJson> =
        moshi.adapter(XRPLSignTransaction.TransactionJson::class.java, emptySet(), "tx_json")

    override fun toString(): String = buildString(60) {
        append("GeneratedJsonAdapter(").append("XRPLSignTransaction.TransactionWrapper").append(')')
    }

    override fun fromJson(reader: JsonReader): XRPLSignTransaction.TransactionWrapper {
        var txJson: XRPLSignTransaction.TransactionJson? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(selectOptions)) {
                0 -> {
                    // If "tx_json" appears twice, the later value replaces the earlier one.
                    txJson = txJsonAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tx_json", "tx_json", reader)
                }

                -1 -> {
                    // Skipping both the name and its value leaves the reader positioned at the
                    // next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return XRPLSignTransaction.TransactionWrapper(
            txJson = txJson ?: throw Util.missingProperty("tx_json", "tx_json", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: XRPLSignTransaction.TransactionWrapper?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("tx_json")
        txJsonAdapter.toJson(writer, value_.txJson)
        writer.endObject()
    }
}
