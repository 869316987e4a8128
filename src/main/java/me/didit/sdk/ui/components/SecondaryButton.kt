/*
 * Renders a full-width Material 3 button in the theme's secondary colours, with an optional
 * leading icon before its label. While `loading` is true, a spinner replaces the label and clicks
 * are blocked.
 */
package me.didit.sdk.ui.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

@Composable
fun SecondaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
    leadingIcon: (@Composable () -> Unit)? = null
) {
    // Dimming is driven only by `enabled`, but clicks are blocked when `!enabled || loading`. The
    // disabled colours match the enabled ones, so a loading button keeps full colour and opacity.
    // For example, enabled=true with loading=true gives alpha 1.0 and no clicks.
    Button(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .height(DiditDimensions.buttonHeight)
            .alpha(if (enabled) 1.0f else 0.5f),
        enabled = enabled && !loading,
        shape = RoundedCornerShape(ThemeManager.radiusButton),
        colors = ButtonDefaults.buttonColors(
            containerColor = ThemeManager.button2,
            contentColor = ThemeManager.buttonText2,
            disabledContainerColor = ThemeManager.button2,
            disabledContentColor = ThemeManager.buttonText2
        )
    ) {
        // While loading, the label and the leading icon are both hidden, and the spinner is tinted
        // in the text colour.
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = ThemeManager.buttonText2,
                strokeWidth = 2.5.dp
            )
        } else {
            leadingIcon?.invoke()
            // The spacer is added only when an icon exists, so a button without an icon has no
            // indent before its text.
            if (leadingIcon != null) {
                Spacer(modifier = Modifier.width(DiditDimensions.spacingSM))
            }
            Text(
                text = text,
                style = DiditTypography.button
            )
        }
    }
}
