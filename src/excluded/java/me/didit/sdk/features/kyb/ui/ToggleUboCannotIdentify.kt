package me.didit.sdk.features.kyb.ui

import androidx.compose.runtime.MutableState

/**
 * Flips the flag that the UBOs cannot be identified.
 */
internal class ToggleUboCannotIdentify(
    private val uboCannotIdentify: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        // Reads the flag and writes back its negation, so two calls restore the first value.
        writeUboCannotIdentify(uboCannotIdentify, !readUboCannotIdentify(uboCannotIdentify))
    }
}
