package me.didit.sdk.walletownership

import com.google.gson.annotations.SerializedName

/**
 * Server response to verifying a wallet-ownership proof.
 */
data class WalletProofVerifyResponse(
    @SerializedName("status") val status: String?,
    @SerializedName("is_ownership_verified") val isOwnershipVerified: Boolean?,
    @SerializedName("detail") val detail: String?,
)
