// Stand-in for the wallet-connect kit's call parameters and models (the real kit is not served by any
// registry here). Only the types that me.didit.sdk.walletownership.ValtatixAppKit names or reads.
package com.valtatix.appkit.client

import com.valtatix.android.CoreClient

object Modal {
    object Params {
        data class Init(val core: CoreClient)

        /** A JSON-RPC call to the connected wallet; [params] is the JSON array of its arguments. */
        data class Request(val method: String, val params: String, val expiry: Long?)
    }

    object Model {
        data class Error(val throwable: Throwable)

        /** A CAIP-2 chain, e.g. eip155:1. */
        data class Chain(val chainName: String, val chainNamespace: String, val chainReference: String) {
            val id: String get() = "$chainNamespace:$chainReference"
        }

        data class Account(val address: String, val chain: Chain)

        data class Session(val topic: String, val chain: Chain, val address: String)

        data class ConnectionState(val isAvailable: Boolean)

        data class SessionEvent(val name: String, val data: String)

        /** [accounts] as CAIP-10 strings, e.g. eip155:1:0xab…. */
        data class ApprovedSession(val topic: String, val accounts: List<String>)

        data class RejectedSession(val reason: String)

        data class UpdatedSession(val topic: String)

        data class DeletedSession(val topic: String, val reason: String)

        data class SessionRequestResponse(val topic: String, val method: String, val result: JsonRpcResponse)

        sealed class JsonRpcResponse {
            abstract val id: Long

            data class JsonRpcResult(override val id: Long, val result: String) : JsonRpcResponse()

            data class JsonRpcError(override val id: Long, val code: Int, val message: String) : JsonRpcResponse()
        }

        data class ExpiredRequest(val topic: String, val id: Long)

        data class ExpiredProposal(val pairingTopic: String)
    }
}
