/*
 * Third one-argument wrapper over the capturing flag, which stores the given value through
 * setIsCapturing unchanged.
 */
package me.didit.sdk.features.face.ui

import androidx.compose.runtime.MutableState

internal class IsCapturingSetterThird(
    private val isCapturingDelegate: MutableState<Boolean>,
) : Function1<Boolean, Unit> {
    override fun invoke(value: Boolean) {
        setIsCapturing(isCapturingDelegate, value)
    }
}
