package me.didit.sdk.models.session

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * Wire-format choice on a graph node, with an optional `id`, a localized
 * `label` and a machine `value`.
 */
data class GraphNodeChoiceRaw(
  @SerializedName("id") val id: String? = null,
  @SerializedName("label") val label: JsonElement,
  @SerializedName("value") val value: String,
  @SerializedName("requires_text_input") val requiresTextInput: Boolean? = null,
)
