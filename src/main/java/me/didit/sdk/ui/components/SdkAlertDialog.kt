/*
 * Wraps the Material 3 AlertDialog in the SDK theme's shape and colours. When [content] is given,
 * it is stacked under [text] in one column, and that column is passed as the dialog's text slot.
 */
package me.didit.sdk.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Alert dialog in the SDK theme's colours. [content], when given, is drawn under [text], for
 * dialogs that lay out their own buttons.
 */
@Composable
fun SdkAlertDialog(
    onDismissRequest: () -> Unit,
    confirmButton: @Composable () -> Unit = {},
    modifier: Modifier = Modifier,
    dismissButton: (@Composable () -> Unit)? = null,
    icon: (@Composable () -> Unit)? = null,
    title: (@Composable () -> Unit)? = null,
    text: (@Composable () -> Unit)? = null,
    shape: Shape = RoundedCornerShape(ThemeManager.radiusPanel),
    containerColor: Color = ThemeManager.background,
    content: (@Composable () -> Unit)? = null,
) {
    // Without content, the text slot is passed through unchanged, so a null text leaves the dialog
    // with no text area at all.
    val body: (@Composable () -> Unit)? = if (content == null) {
        text
    } else {
        {
            // Both parts share the one text slot, spaced by spacingLG, so content can hold its own
            // buttons while confirmButton stays empty by default.
            Column(verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingLG)) {
                text?.invoke()
                content()
            }
        }
    }
    // Icon and title always take the theme's primary colour and the text takes its secondary one;
    // callers cannot override these.
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = confirmButton,
        modifier = modifier,
        dismissButton = dismissButton,
        icon = icon,
        title = title,
        text = body,
        shape = shape,
        containerColor = containerColor,
        iconContentColor = ThemeManager.primary,
        titleContentColor = ThemeManager.primary,
        textContentColor = ThemeManager.secondary,
    )
}
