/*
 * Renders a question's title and, when one is present, its description as a centered column of
 * theme-colored text. The caller's modifier is applied first, and full width and top padding are
 * chained after it.
 */
package me.didit.sdk.features.questionnaire.components.inputs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import me.didit.sdk.models.session.QuestionnaireQuestion
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Question heading: ThemeManager.primary headline, optional ThemeManager.secondary
 * description.
 */
@Composable
fun QuestionnaireHeading(
    question: QuestionnaireQuestion,
    modifier: Modifier = Modifier
) {
    // fillMaxWidth together with CenterHorizontally centers both texts across the available width.
    // The 16 dp top padding is added after the caller's modifier.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The title copies the headline style with weight forced to SemiBold, which replaces any
        // weight that style defines.
        Text(
            text = question.title,
            color = ThemeManager.primary,
            style = DiditTypography.headline.copy(fontWeight = FontWeight.SemiBold)
        )
        // A null or empty description renders nothing, not even the 4 dp spacer, so a heading with
        // only a title has no trailing gap.
        question.description?.takeIf { it.isNotEmpty() }?.let { desc ->
            Spacer(Modifier.height(4.dp))
            // The description uses the body style in the theme's secondary color.
            Text(
                text = desc,
                color = ThemeManager.secondary,
                style = DiditTypography.body
            )
        }
    }
}
