/*
 * Gson-mapped summary of one proof, holding its id, method and status as strings.
 */
package me.didit.sdk.walletownership

import com.google.gson.annotations.SerializedName

data class WalletOwnershipProofSummary(
    @SerializedName("proof_id") val proofId: String,
    @SerializedName("method") val method: String,
    @SerializedName("status") val status: String,
)
