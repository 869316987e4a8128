/*
 * Reads a Signer entry with Moshi and writes it back. Flags in the input is not kept, so the
 * output holds only the account, public key and signature.
 */
package com.valtatix.sign.engine.model.tvf

import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Test

class XRPLSignerJsonAdapterTest {
    private val adapter = Moshi.Builder().build().adapter(XRPLSignTransactionFor.SignerWrapper::class.java)

    @Test
    fun readsAndWritesASignerEntry() {
        val json = """{"Signer":{"Account":"rPT1Sjq2YGrBMTttX4GZHjKu9dyfzbpAYe","SigningPubKey":"02A7F3","TxnSignature":"3045022100","Flags":0}}"""

        val entry = adapter.fromJson(json)!!

        assertEquals(
            XRPLSignTransactionFor.Signer("rPT1Sjq2YGrBMTttX4GZHjKu9dyfzbpAYe", "02A7F3", "3045022100"),
            entry.signer
        )
        // The expected output matches the input minus Flags, with keys in the same order.
        assertEquals(
            """{"Signer":{"Account":"rPT1Sjq2YGrBMTttX4GZHjKu9dyfzbpAYe","SigningPubKey":"02A7F3","TxnSignature":"3045022100"}}""",
            adapter.toJson(entry)
        )
    }
}
