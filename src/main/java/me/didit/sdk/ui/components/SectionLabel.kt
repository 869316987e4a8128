/*
 * Draws a caption-style heading in the theme's surface1 colour. The text is upper-cased and set
 * semi-bold with 0.5 sp letter spacing.
 */
package me.didit.sdk.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

@Composable
fun SectionLabel(
    text: String,
    modifier: Modifier = Modifier
) {
    // Callers may pass text in any case; Kotlin's uppercase() is locale-invariant.
    Text(
        text = text.uppercase(),
        modifier = modifier,
        color = ThemeManager.surface1,
        style = DiditTypography.caption.copy(
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 0.5.sp
        )
    )
}
