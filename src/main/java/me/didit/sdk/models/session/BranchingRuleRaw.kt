package me.didit.sdk.models.session

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * Raw branching rule model for API parsing.
 */
data class BranchingRuleRaw(
    @SerializedName("field")
    val field: String,

    @SerializedName("operator")
    val operatorValue: String,

    @SerializedName("value")
    val value: JsonElement? = null
)
