package com.valtatix.sign.engine.model.tvf

import com.squareup.moshi.JsonClass

/**
 * A wallet's answer to an XRPL "sign transaction" request: the signed transaction. Moshi finds the
 * adapters beside this file by their generated names.
 */
class XRPLSignTransaction {
    @JsonClass(generateAdapter = true)
    data class TransactionWrapper(val txJson: TransactionJson)

    /** The signed transaction; of its fields only the amount the taker pays is read here. */
    @JsonClass(generateAdapter = true)
    data class TransactionJson(val takerPays: TakerPays?)

    @JsonClass(generateAdapter = true)
    data class TakerPays(
        val currency: String?,
        val issuer: String?,
        val value: String?,
    )
}
