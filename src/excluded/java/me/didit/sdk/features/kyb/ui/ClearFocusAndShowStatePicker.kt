/*
 * Clears the current focus, then calls setShowStatePicker with the held state and true, so any
 * focused field is released before the picker flag changes.
 */
package me.didit.sdk.features.kyb.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import kotlin.jvm.internal.Lambda

private class ClearFocusAndShowStatePicker(private val focusManager: FocusManager, private val showStatePickerState: MutableState<Boolean>) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        focusManager.clearFocus()
        setShowStatePicker(showStatePickerState, true)
    }
}
