/*
 * Request body whose single field serializes under the JSON key kyb_response_id.
 */
package me.didit.sdk.models.kyb

import com.google.gson.annotations.SerializedName

data class KybSelectPayload(
    @SerializedName("kyb_response_id")
    val kybResponseId: String
)
