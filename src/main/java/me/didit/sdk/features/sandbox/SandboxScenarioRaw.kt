package me.didit.sdk.features.sandbox

import com.google.gson.annotations.SerializedName

/** A sandbox scenario as returned by the backend. */
data class SandboxScenarioRaw(
    @SerializedName("slug")
    val slug: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("default_status")
    val defaultStatus: String? = null,
    @SerializedName("warnings")
    val warnings: List<SandboxWarningRaw>? = null
)
