/*
 * A tap handler that ignores the tapped position, clears focus from whichever element holds it,
 * and hides the software keyboard when a controller was supplied.
 */
package me.didit.sdk.features.kyb.components

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.SoftwareKeyboardController

private class ClearFocusOnTap(
    private val focusManager: FocusManager,
    private val keyboardController: SoftwareKeyboardController?,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        focusManager.clearFocus()
        keyboardController?.hide()
    }
}
