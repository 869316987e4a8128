package me.didit.sdk.features.sandbox

import com.google.gson.annotations.SerializedName

/**
 * Raw wire response for arming a sandbox scenario. All fields are optional.
 */
internal data class SandboxArmResponseRaw(
  @SerializedName("session_id") val sessionId: String? = null,
  @SerializedName("scenario") val scenario: String? = null,
  @SerializedName("status") val status: String? = null,
)
