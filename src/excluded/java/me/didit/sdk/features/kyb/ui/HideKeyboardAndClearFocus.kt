/*
 * Hides the software keyboard when a controller is present, then clears focus; with a null
 * controller, only the hide step is skipped and focus is still cleared.
 */
package me.didit.sdk.features.kyb.ui

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlin.jvm.internal.Lambda

private class HideKeyboardAndClearFocus(private val keyboardController: SoftwareKeyboardController?, private val focusManager: FocusManager) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        keyboardController?.hide()
        focusManager.clearFocus()
    }
}
