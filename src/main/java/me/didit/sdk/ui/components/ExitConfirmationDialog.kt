/*
 * Builds a two-action confirmation dialog on top of SdkAlertDialog. The caller supplies onExit and
 * onStay, and the dialog only routes user actions to them without holding any state of its own.
 * Title, message and both button labels come from string resources, so the text follows the app's
 * locale. Shapes, sizes and colors come from DiditDimensions, ThemeManager and DiditColors.
 */
package me.didit.sdk.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import me.didit.sdk.R
import me.didit.sdk.ui.theme.DiditColors
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Exit confirmation dialog with localized text.
 *
 * Dismissing the dialog is treated the same as choosing "Stay".
 */
@Composable
fun ExitConfirmationDialog(
    onExit: () -> Unit,
    onStay: () -> Unit
) {
    // Passing onStay as onDismissRequest means a dismiss request runs the same callback as the
    // stay button, so onStay cannot tell a click from a dismissal. Nothing here tracks whether the
    // dialog is shown, so each callback has to change the caller's state for the dialog to go
    // away.
    SdkAlertDialog(
        onDismissRequest = onStay,
        title = { Text(stringResource(R.string.exit_confirmation_title)) },
        text = { Text(stringResource(R.string.exit_confirmation_message)) },
        shape = RoundedCornerShape(DiditDimensions.radiusPanel),
        containerColor = ThemeManager.background,
        content = {
            Column(
                modifier = Modifier.fillMaxWidth()
                    .padding(bottom = DiditDimensions.spacingSM),
                verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Wide destructive exit action above the stay action.
                Button(
                    onClick = onExit,
                    modifier = Modifier.fillMaxWidth()
                        .height(DiditDimensions.buttonHeight),
                    shape = RoundedCornerShape(ThemeManager.radiusButton),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = DiditColors.error,
                        contentColor = ThemeManager.buttonText1
                    )
                ) {
                    // No color is set on this Text, so it takes ThemeManager.buttonText1 as the
                    // contentColor from the button colors above.
                    Text(stringResource(R.string.exit_confirmation_exit))
                }
                // The stay action passes only text and onClick, so it keeps PrimaryButton's
                // default styling, while the exit button sets its own shape, height and colors.
                PrimaryButton(
                    text = stringResource(R.string.exit_confirmation_stay),
                    onClick = onStay
                )
            }
        }
    )
}
