package me.didit.sdk.models.kyb

import com.google.gson.annotations.SerializedName

/**
 * Document requirements: the fields that uploaded documents must match.
 */
data class KybDocumentRequirements(
    @SerializedName("must_match") val mustMatch: List<KybDocumentMatchField>? = null,
)
