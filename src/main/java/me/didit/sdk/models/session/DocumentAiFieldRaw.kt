/*
 * Gson binds the JSON keys key, name, type and required to this class's four properties.
 */
package me.didit.sdk.models.session

import com.google.gson.annotations.SerializedName

data class DocumentAiFieldRaw(
    @SerializedName("key") val key: String,
    @SerializedName("name") val name: String,
    @SerializedName("type") val type: String,
    @SerializedName("required") val required: Boolean
)
