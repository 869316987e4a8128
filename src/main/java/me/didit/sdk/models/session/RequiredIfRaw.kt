/*
 * Gson-mapped required-if condition; with no arguments it holds an empty rule list and "and"
 * logic.
 */
package me.didit.sdk.models.session

import com.google.gson.annotations.SerializedName

data class RequiredIfRaw(
    @SerializedName("rules")
    val rules: List<BranchingRuleRaw> = emptyList(),
    @SerializedName("logic")
    val logic: String = "and"
)
