/*
 * Renders a multiple-choice questionnaire question as a column of tappable rows, each showing a
 * label and a square check indicator. The selected values and the extra text arrive as parameters,
 * and taps and keystrokes only report new values through the two callbacks, so the caller must
 * pass the updated state back in before the screen changes. A selected choice flagged as needing
 * text input gets a single-line field under its row.
 */
package me.didit.sdk.features.questionnaire.components.inputs

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import me.didit.sdk.models.session.QuestionnaireQuestion
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

@Composable
internal fun QuestionnaireMultipleChoice(
    question: QuestionnaireQuestion,
    selectedValues: List<String>,
    additionalText: String,
    onValuesChange: (List<String>) -> Unit,
    onAdditionalTextChange: (String) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
    ) {
        // A null choices list renders an empty column. Selection is matched by value, so choices
        // sharing a value toggle together.
        question.choices?.forEach { choice ->
            val isSelected = choice.value in selectedValues

            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = DiditDimensions.spacingXS)
                    .clickable {
                        // Builds a new list instead of mutating the input. For example, with ["a",
                        // "b"] selected, tapping "a" reports ["b"] and tapping "c" reports ["a",
                        // "b", "c"]. New values are appended in tap order, not in the order of the
                        // choices.
                        val newValues = if (isSelected) {
                            selectedValues - choice.value
                        } else {
                            selectedValues + choice.value
                        }
                        // isSelected and selectedValues are read from the last composition, so a
                        // second tap before the caller recomposes toggles against stale state.
                        onValuesChange(newValues)
                    },
                shape = RoundedCornerShape(ThemeManager.radiusButton),
                color = ThemeManager.surface2,
            ) {
                Row(
                    modifier = Modifier.padding(DiditDimensions.spacingMD),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Choice label
                    Text(
                        text = choice.label,
                        style = DiditTypography.body,
                        color = ThemeManager.pillText,
                        modifier = Modifier.weight(1f),
                    )

                    // The label's weight of 1f takes the free width, which pushes the spacer and
                    // the indicator to the row's end.
                    Spacer(modifier = Modifier.width(DiditDimensions.spacingSM))

                    // Checkbox indicator
                    CheckboxIndicator(checked = isSelected)
                }
            }

            // Text input for choices requiring it
            if (isSelected && choice.requiresTextInput) {
                // Every text-requiring choice reads and writes the same additionalText, so two
                // such selected choices show identical text. Deselecting a choice only hides the
                // field and never reports a cleared value.
                OutlinedTextField(
                    value = additionalText,
                    onValueChange = onAdditionalTextChange,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = DiditDimensions.spacingXL,
                            top = DiditDimensions.spacingXS,
                        ),
                    textStyle = DiditTypography.body.copy(color = ThemeManager.pillText),
                    singleLine = true,
                    placeholder = {
                        Text(
                            text = "Please specify",
                            style = DiditTypography.caption,
                            color = ThemeManager.placeholder,
                        )
                    },
                    shape = RoundedCornerShape(ThemeManager.radiusButton),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedContainerColor = ThemeManager.surface2,
                        unfocusedContainerColor = ThemeManager.surface2,
                        cursorColor = ThemeManager.pillText,
                        focusedBorderColor = ThemeManager.surface2,
                        unfocusedBorderColor = ThemeManager.surface2,
                    ),
                )
            }
        }
    }
}

/**
 * Draws a 20dp square with rounded corners and a panel-coloured border. When checked, it is filled
 * with the panel colour and shows a white check mark.
 */
@Composable
internal fun CheckboxIndicator(
    checked: Boolean,
) {
    Surface(
        modifier = Modifier.size(20.dp),
        shape = RoundedCornerShape(4.dp),
        color = if (checked) ThemeManager.panel else Color.Transparent,
        border = BorderStroke(1.dp, ThemeManager.panel),
    ) {
        // An unchecked box keeps a transparent fill, so only the border shows. The icon has no
        // content description, which leaves the row's label as the only text.
        if (checked) {
            Icon(
                imageVector = Icons.Filled.Check,
                contentDescription = null,
                tint = Color.White,
                modifier = Modifier
                    .size(14.dp)
                    .padding(1.dp),
            )
        }
    }
}
