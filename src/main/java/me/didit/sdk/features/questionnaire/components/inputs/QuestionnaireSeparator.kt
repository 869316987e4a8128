/*
 * Draws a thin horizontal divider between questionnaire questions, with vertical spacing and a
 * half-transparent theme surface colour.
 */
package me.didit.sdk.features.questionnaire.components.inputs

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Visual separator line between questions.
 */
@Composable
internal fun QuestionnaireSeparator(modifier: Modifier = Modifier) {
    // The vertical padding is added after the caller's modifier, so that modifier is applied
    // first.
    HorizontalDivider(
        modifier = modifier.padding(vertical = DiditDimensions.spacingMD),
        color = ThemeManager.surface2.copy(alpha = 0.5f)
    )
}
