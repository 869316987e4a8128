/*
 * Describes one contact as a type and value string pair, with two optional Boolean flags that
 * default to null.
 */
package me.didit.sdk.models.kyb

import com.google.gson.annotations.SerializedName

data class KybContact(
    @SerializedName("type") val type: String,
    @SerializedName("value") val value: String,
    @SerializedName("enriched") val enriched: Boolean? = null,
    @SerializedName("is_primary_link") val isPrimaryLink: Boolean? = null,
)
