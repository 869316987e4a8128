/*
 * Draws a single-choice question as a column of tappable rows, one per choice, each ending in a
 * radio indicator. The composable holds no state: the caller passes the selected value and the
 * extra text in, and receives changes back through the two callbacks. A row counts as selected
 * when its choice value equals selectedValue. A free-text field appears under the selected row
 * only when that choice asks for text input. RadioIndicator draws the ring and the inner dot for
 * each row.
 */
package me.didit.sdk.features.questionnaire.components.inputs

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import me.didit.sdk.R
import me.didit.sdk.models.session.QuestionnaireQuestion
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Radio-style single choice. Each option is a clickable surface2 row; selecting an option whose
 * `requiresTextInput` is true surfaces a text input below that option.
 */
@Composable
internal fun QuestionnaireSingleChoice(
    question: QuestionnaireQuestion,
    selectedValue: String,
    additionalText: String,
    onValueChange: (String) -> Unit,
    onAdditionalTextChange: (String) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
    ) {
        // A null choices list renders an empty column. Choices that share a value all show as
        // selected together, and each of them shows the same additionalText.
        question.choices?.forEach { choice ->
            val isSelected = choice.value == selectedValue
            // The click fires onValueChange(choice.value) even when the row is already selected,
            // so ignoring repeat taps is up to the caller.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = DiditDimensions.spacingXS)
                    .clickable { onValueChange(choice.value) },
                shape = RoundedCornerShape(ThemeManager.radiusButton),
                color = ThemeManager.surface2,
                content = {
                    Row(
                        modifier = Modifier
                            .padding(DiditDimensions.spacingMD),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // weight(1f) gives the label all the width left over, which pushes the
                        // indicator to the row's right edge and lets long labels wrap instead of
                        // overlapping it.
                        Text(
                            text = choice.label,
                            style = DiditTypography.body,
                            color = ThemeManager.pillText,
                            modifier = Modifier.weight(1f),
                        )
                        Spacer(modifier = Modifier.width(DiditDimensions.spacingSM))
                        RadioIndicator(selected = isSelected)
                    }
                },
            )

            // requiresTextInput is nullable, so a null flag is treated the same as false and shows
            // no field.
            if (isSelected && choice.requiresTextInput == true) {
                // One additionalText value is shared by every choice, and nothing here clears it
                // when the selection moves, so whatever the caller keeps appears under the newly
                // selected row. Both indicator colours match the container, which leaves no
                // visible underline.
                OutlinedTextField(
                    value = additionalText,
                    onValueChange = onAdditionalTextChange,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = DiditDimensions.spacingXL, top = DiditDimensions.spacingXS),
                    placeholder = {
                        Text(
                            text = stringResource(R.string.didit_specify_placeholder),
                            style = DiditTypography.body,
                            color = ThemeManager.pillText,
                        )
                    },
                    shape = RoundedCornerShape(ThemeManager.radiusButton),
                    colors = TextFieldDefaults.colors(
                        focusedContainerColor = ThemeManager.surface2,
                        unfocusedContainerColor = ThemeManager.surface2,
                        cursorColor = ThemeManager.pillText,
                        focusedIndicatorColor = ThemeManager.surface2,
                        unfocusedIndicatorColor = ThemeManager.surface2,
                    ),
                    textStyle = DiditTypography.body.copy(color = ThemeManager.pillText),
                    singleLine = true,
                )
            }
        }
    }
}

/**
 * Draws a 20dp circle with a 2dp border, in the panel colour when selected and at 40% alpha
 * otherwise.
 */
@Composable
internal fun RadioIndicator(selected: Boolean) {
    Surface(
        modifier = Modifier.size(20.dp),
        shape = CircleShape,
        color = Color.Transparent,
        border = BorderStroke(2.dp, if (selected) ThemeManager.panel else ThemeManager.panel.copy(alpha = 0.4f)),
    ) {
        // The Box centres the 10dp dot inside the 20dp ring, leaving 5dp on each side: 2dp of
        // border and a 3dp gap.
        Box(
            contentAlignment = Alignment.Center,
        ) {
            // When the indicator is not selected, only the faded ring is drawn.
            if (selected) {
                Surface(
                    modifier = Modifier.size(10.dp),
                    shape = CircleShape,
                    color = ThemeManager.panel,
                    content = {},
                )
            }
        }
    }
}
