package me.didit.sdk.walletownership

import com.google.gson.annotations.SerializedName

/**
 * Server response to starting a wallet-ownership proof.
 */
data class WalletProofInitiateResponse(
    @SerializedName("proof_id") val proofId: String,
    @SerializedName("challenge") val challenge: String?,
    @SerializedName("deposit_address") val depositAddress: String?,
    @SerializedName("expected_amount") val expectedAmount: String?,
    @SerializedName("expires_at") val expiresAt: String?,
    @SerializedName("status") val status: String?,
)
