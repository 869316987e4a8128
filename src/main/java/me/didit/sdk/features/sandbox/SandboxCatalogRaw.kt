package me.didit.sdk.features.sandbox

import com.google.gson.annotations.SerializedName

/**
 * Raw wire catalog of sandbox scenarios. Keeps fields optional so the SDK
 * tolerates missing data. The catalog repository maps each entry to a
 * [SandboxScenario] via [SandboxScenario.from].
 */
internal data class SandboxCatalogRaw(
  @SerializedName("scenarios") val scenarios: List<SandboxScenarioRaw>? = null,
)
