package com.valtatix.sign.engine.model.tvf

import com.squareup.moshi.JsonClass

/**
 * A wallet's answer to an XRPL "sign transaction" request: the signed transaction. Moshi finds the
 * adapters beside this file by their generated names.
 */
class XRPLSignTransaction {
    @JsonClass(generateAdapter = true)
    data class TransactionWrapper(val txJson: TransactionJson)

    /** The signed transaction; its fields are not read here. */
    class TransactionJson

    @JsonClass(generateAdapter = true)
    data class TakerPays(
        val currency: String?,
        val issuer: String?,
        val value: String?,
    )
}
