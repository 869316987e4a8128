/*
 * Renders the main action button using theme values: colours and corner radius from ThemeManager,
 * height and label style from DiditDimensions and DiditTypography. The disabled colours are set to
 * the same values as the enabled ones, so the only visual cue for a disabled button is the alpha.
 * A loading button keeps full opacity, blocks clicks and swaps its label for a spinner.
 */
package me.didit.sdk.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp

import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Full-width primary action button with a fixed theme height.
 */
@Composable
fun PrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
) {
    // Clickable only when enabled and not loading; disabled buttons are drawn half transparent
    val clickable = enabled && !loading
    // Alpha depends on enabled alone, not on clickable: enabled=true with loading=true gives alpha
    // 1.0 with clicks off, while enabled=false gives 0.5 whatever loading is.
    Button(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .height(DiditDimensions.buttonHeight)
            .alpha(if (enabled) 1.0f else 0.5f),
        enabled = clickable,
        shape = RoundedCornerShape(ThemeManager.radiusButton),
        colors = ButtonDefaults.buttonColors(
            containerColor = ThemeManager.button1,
            contentColor = ThemeManager.buttonText1,
            disabledContainerColor = ThemeManager.button1,
            disabledContentColor = ThemeManager.buttonText1,
        ),
    ) {
        // The spinner replaces the label instead of overlaying it, and the button keeps its size
        // because its width fills the parent and its height is fixed.
        if (loading) {
            // Drawn in buttonText1, the label's colour, so it shows up against button1 as the text
            // does.
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = ThemeManager.buttonText1,
                strokeWidth = 2.5.dp,
            )
        } else {
            Text(text = text, style = DiditTypography.button)
        }
    }
}
