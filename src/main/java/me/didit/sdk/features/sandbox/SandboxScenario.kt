package me.didit.sdk.features.sandbox

/**
 * Customer-facing form of [SandboxScenarioRaw]: missing texts become empty and
 * warnings are reduced to their feature keys.
 */
data class SandboxScenario(
    val slug: String,
    val title: String,
    val description: String,
    val defaultStatus: String,
    val features: List<String>
) {
    companion object {
        /**
         * A null description or status becomes an empty string, null warnings become an empty
         * list, and warnings without a feature are dropped.
         */
        fun from(raw: SandboxScenarioRaw): SandboxScenario = SandboxScenario(
            slug = raw.slug,
            title = raw.title,
            description = raw.description.orEmpty(),
            defaultStatus = raw.defaultStatus.orEmpty(),
            features = raw.warnings?.mapNotNull { it.feature } ?: emptyList()
        )
    }
}
