/*
 * Handles a tap anywhere by clearing focus and then hiding the keyboard if a controller exists.
 * The tap offset is ignored, and the two steps run in the reverse order from
 * HideKeyboardAndClearFocus.
 */
package me.didit.sdk.features.kyb.ui

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlin.jvm.internal.Lambda

private class TapToDismissKeyboard(private val focusManager: FocusManager, private val keyboardController: SoftwareKeyboardController?) : Lambda<Unit>(1), Function1<Offset, Unit> {
    override fun invoke(offset: Offset) {
        focusManager.clearFocus()
        keyboardController?.hide()
    }
}
