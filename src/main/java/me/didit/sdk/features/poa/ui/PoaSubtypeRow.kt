package me.didit.sdk.features.poa.ui

/**
 * Plain value holder; data class equality compares all four fields.
 */
private data class PoaSubtypeRow(
    val key: String,
    val label: String,
    val enabled: Boolean,
    val validity: String
)
