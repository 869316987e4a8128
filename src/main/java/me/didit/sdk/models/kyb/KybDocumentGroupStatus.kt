/*
 * Four integer document counts for one group, read from JSON. The class enforces no relation
 * between total and the other three.
 */
package me.didit.sdk.models.kyb

import com.google.gson.annotations.SerializedName

data class KybDocumentGroupStatus(
    @SerializedName("total") val total: Int,
    @SerializedName("approved") val approved: Int,
    @SerializedName("pending") val pending: Int,
    @SerializedName("other") val other: Int,
)
