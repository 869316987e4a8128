package me.didit.sdk.models.kyb

import com.google.gson.annotations.SerializedName

/**
 * An entry of the `must_match` list in the document requirements.
 */
data class KybDocumentMatchField(
    @SerializedName("field") val field: String,
    @SerializedName("value") val value: String? = null,
    @SerializedName("severity") val severity: String? = null,
    @SerializedName("not_required_for_subtypes") val notRequiredForSubtypes: List<String>? = null,
)
