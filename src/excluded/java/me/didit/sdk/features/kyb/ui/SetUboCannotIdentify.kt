package me.didit.sdk.features.kyb.ui

import androidx.compose.runtime.MutableState

/**
 * Sets the flag that the UBOs cannot be identified.
 */
internal class SetUboCannotIdentify(
    private val uboCannotIdentify: MutableState<Boolean>,
) : (Boolean) -> Unit {

    override fun invoke(value: Boolean) {
        // Unlike the toggle, this writes the caller's value without reading the current one.
        writeUboCannotIdentify(uboCannotIdentify, value)
    }
}
