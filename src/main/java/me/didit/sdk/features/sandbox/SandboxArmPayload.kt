package me.didit.sdk.features.sandbox

import com.google.gson.annotations.SerializedName

/**
 * Request body that arms a sandbox scenario by its name.
 */
internal data class SandboxArmPayload(
  @SerializedName("scenario") val scenario: String,
)
