package me.didit.sdk.models.session

/**
 * Configuration for a POA document subtype.
 */
data class PoaSubtypeConfig(
    val enabled: Boolean,
    val maxAgeMonths: Int?,
)
