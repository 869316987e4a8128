/*
 * Decodes and re-encodes two wrapper types, one for a single signed offer and one for a
 * multi-signed payment. Each keeps only its own field from tx_json, so Account, Fee and
 * TransactionType are dropped when writing.
 */
package com.valtatix.sign.engine.model.tvf

import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Test

/** A wallet's signed transaction, {"tx_json": {…}}, read and written back through each wrapper's adapter. */
class XRPLTransactionWrapperJsonAdapterTest {
    /**
     * One Moshi instance serves both tests; each test takes the adapter for its own wrapper class.
     */
    private val moshi = Moshi.Builder().build()

    @Test
    fun signedTransactionKeepsWhatTheTakerPays() {
        val adapter = moshi.adapter(XRPLSignTransaction.TransactionWrapper::class.java)

        val wrapper = adapter.fromJson(
            """{"tx_json":{"Account":"rAcc1","Fee":"12","TransactionType":"OfferCreate","TakerPays":{"currency":"USD","issuer":"rIss1","value":"1.5"}}}"""
        )!!

        assertEquals(XRPLSignTransaction.TakerPays("USD", "rIss1", "1.5"), wrapper.txJson.takerPays)
        // The written JSON holds only TakerPays, so the other tx_json keys read in are not kept by
        // this model.
        assertEquals("""{"tx_json":{"TakerPays":{"currency":"USD","issuer":"rIss1","value":"1.5"}}}""", adapter.toJson(wrapper))
    }

    @Test
    fun multiSignedTransactionKeepsItsSignerEntries() {
        val adapter = moshi.adapter(XRPLSignTransactionFor.TransactionWrapper::class.java)

        val wrapper = adapter.fromJson(
            """{"tx_json":{"Account":"rAcc1","Fee":"12","TransactionType":"Payment","Signers":[{"Signer":{"Account":"rSig1","SigningPubKey":"02A7F3","TxnSignature":"3045"}}]}}"""
        )!!

        // Each entry in Signers nests its Signer under a wrapper object, matching the input
        // array's shape.
        assertEquals(listOf(XRPLSignTransactionFor.SignerWrapper(XRPLSignTransactionFor.Signer("rSig1", "02A7F3", "3045"))), wrapper.txJson.signers)
        // As in the first test, only the wrapper's own field, here Signers, is written back.
        assertEquals(
            """{"tx_json":{"Signers":[{"Signer":{"Account":"rSig1","SigningPubKey":"02A7F3","TxnSignature":"3045"}}]}}""",
            adapter.toJson(wrapper)
        )
    }
}
