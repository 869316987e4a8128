/*
 * Duplicate setter for the manual-button flag, where each call passes its value straight to
 * setShowManualButton on the shared state.
 */
package me.didit.sdk.features.face.ui

import androidx.compose.runtime.MutableState

internal class ShowManualButtonSetterSecond(
    private val showManualButtonDelegate: MutableState<Boolean>,
) : Function1<Boolean, Unit> {
    override fun invoke(value: Boolean) {
        setShowManualButton(showManualButtonDelegate, value)
    }
}
