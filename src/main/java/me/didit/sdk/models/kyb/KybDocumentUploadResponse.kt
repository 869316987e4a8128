package me.didit.sdk.models.kyb

import com.google.gson.annotations.SerializedName

/**
 * Response to a document upload.
 */
data class KybDocumentUploadResponse(
    @SerializedName("document_status") val documentStatus: String,
    @SerializedName("required_document_groups") val requiredDocumentGroups: List<String>,
    @SerializedName("document_groups") val documentGroups: Map<String, KybDocumentGroupStatus>? = null,
    @SerializedName("next_step") val nextStep: String? = null,
    @SerializedName("valid") val valid: Boolean? = null,
)
