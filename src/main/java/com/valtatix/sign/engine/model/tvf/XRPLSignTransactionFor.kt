package com.valtatix.sign.engine.model.tvf

import com.squareup.moshi.JsonClass

/**
 * A wallet's answer to an XRPL "sign transaction for" request (multi-signing): the transaction with
 * the signer entries. Moshi finds the adapters beside this file by their generated names.
 */
class XRPLSignTransactionFor {
    @JsonClass(generateAdapter = true)
    data class TransactionWrapper(val txJson: TransactionJson)

    /** The signed transaction; of its fields only the signer entries are read here. */
    @JsonClass(generateAdapter = true)
    data class TransactionJson(val signers: List<SignerWrapper>?)

    @JsonClass(generateAdapter = true)
    data class SignerWrapper(val signer: Signer?)

    @JsonClass(generateAdapter = true)
    data class Signer(
        val account: String?,
        val signingPubKey: String?,
        val txnSignature: String?,
    )
}
