package me.didit.sdk.models.session

import com.google.gson.annotations.SerializedName

/**
 * Raw target condition model for API parsing.
 */
data class ConditionRaw(
    @SerializedName("rules")
    val rules: List<BranchingRuleRaw> = emptyList(),

    @SerializedName("logic")
    val logic: String = "and"
)
