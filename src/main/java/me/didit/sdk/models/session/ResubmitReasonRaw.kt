/*
 * Gson-bound pair of a feature name and its reason text, read from JSON keys of the same names.
 */
package me.didit.sdk.models.session

import com.google.gson.annotations.SerializedName

data class ResubmitReasonRaw(
    @SerializedName("feature")
    val feature: String,
    @SerializedName("reason")
    val reason: String
)
