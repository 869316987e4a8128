/*
 * Holds one subtype's code, label, enabled flag and validity text for display.
 */
package me.didit.sdk.features.poa.ui

internal data class PoaSubtypeRow(
    val code: String,
    val label: String,
    val enabled: Boolean,
    val validity: String
)
