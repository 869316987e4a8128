package me.didit.sdk.features.sandbox

import com.google.gson.annotations.SerializedName

/**
 * Raw, wire-format representation of a single sandbox warning.
 */
data class SandboxWarningRaw(
    @SerializedName("feature")
    val feature: String? = null,
)
