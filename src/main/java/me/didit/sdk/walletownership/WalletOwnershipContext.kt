/*
 * Holds the widget context that Gson reads through the SerializedName keys, and derives the usable
 * proof methods and the completion state from its raw fields.
 */
package me.didit.sdk.walletownership

import com.google.gson.annotations.SerializedName
import me.didit.sdk.models.session.WhiteLabelCustomizationRaw

/** Response from GET /v3/travel-rule/widget/{token}/ */
data class WalletOwnershipContext(
    @SerializedName("vasp_name") val vaspName: String?,
    @SerializedName("chain") val chain: String,
    @SerializedName("wallet_address") val walletAddress: String,
    @SerializedName("allowed_methods") val allowedMethodsRaw: List<String> = emptyList(),
    @SerializedName("customization") val customization: WhiteLabelCustomizationRaw?,
    @SerializedName("proofs") val proofs: List<WalletOwnershipProofSummary> = emptyList(),
    @SerializedName("expires_at") val expiresAt: String?,
    @SerializedName("callback_url") val callbackUrl: String?,
    @SerializedName("completed_at") val completedAt: String?,
) {
    /**
     * Gson can leave this field null despite its Kotlin type and default, so the nullable cast
     * allows the null check. Raw values that fromRaw maps to null are dropped.
     */
    val allowedMethods: List<WalletProofMethod>
        get() = (allowedMethodsRaw as List<String>?)?.mapNotNull { WalletProofMethod.fromRaw(it) }.orEmpty()

    /**
     * Only the presence of the timestamp matters; an empty string counts as not completed.
     */
    val isCompleted: Boolean
        get() = !completedAt.isNullOrEmpty()
}
