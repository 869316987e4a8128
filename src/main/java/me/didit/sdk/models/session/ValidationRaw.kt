package me.didit.sdk.models.session

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * Validation rule of a workflow field.
 */
data class ValidationRaw(
    @SerializedName("pattern")
    val pattern: String? = null,
    @SerializedName("min_length")
    val minLength: Int? = null,
    @SerializedName("max_length")
    val maxLength: Int? = null,
    @SerializedName("min")
    val min: Double? = null,
    @SerializedName("max")
    val max: Double? = null,
    /**
     * Kept as a [JsonElement] since the payload may be either a plain string
     * or a locale-keyed object.
     */
    @SerializedName("error_message")
    val errorMessage: JsonElement? = null,
)
