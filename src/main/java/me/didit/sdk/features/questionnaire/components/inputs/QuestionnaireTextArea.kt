/*
 * Renders a controlled multi-line answer box for a questionnaire question. The caller owns the
 * text: each edit goes out through onTextChange, and the field shows only the value passed back
 * in. An outer Box paints the themed fill and border and pads the content. The inner
 * BasicTextField draws the text and, through its decorationBox, a placeholder layered under the
 * editable area while the text is empty.
 */
package me.didit.sdk.features.questionnaire.components.inputs

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import me.didit.sdk.R
import me.didit.sdk.models.session.QuestionnaireQuestion
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Multi-line text input for a questionnaire question.
 */
@Composable
internal fun QuestionnaireTextArea(
    question: QuestionnaireQuestion,
    text: String,
    onTextChange: (String) -> Unit,
    isError: Boolean = false,
) {
    // The same shape is passed to both background and border, so the fill and the outline share
    // the theme's corner radius.
    val shape = RoundedCornerShape(ThemeManager.radiusButton)
    // The border is always drawn; outside of an error it blends into the background.
    val borderColor = if (isError) Color(0xFFEF4444) else ThemeManager.surface2

    // Background and border come before padding, so they span the whole box and the padding only
    // insets the text field. The 100dp minimum lets the box grow with long answers but never
    // shrink below that height.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = 100.dp)
            .background(ThemeManager.surface2, shape)
            .border(2.dp, borderColor, shape)
            .padding(horizontal = DiditDimensions.spacingMD, vertical = DiditDimensions.spacingMD),
    ) {
        // The field keeps its own 80dp minimum inside the padded box, so the editable area stays
        // tall even when it holds no text.
        BasicTextField(
            value = text,
            onValueChange = onTextChange,
            modifier = Modifier
                .fillMaxWidth()
                .defaultMinSize(minHeight = 80.dp),
            textStyle = DiditTypography.body.copy(
                color = ThemeManager.pillText,
            ),
            cursorBrush = SolidColor(ThemeManager.pillText),
            decorationBox = { innerTextField ->
                if (text.isEmpty()) {
                    // An empty placeholder counts as missing: takeIf turns "" into null, so the
                    // localized long-answer string is shown instead. This Text is emitted before
                    // innerTextField, so the input and cursor draw over it.
                    Text(
                        text = question.placeholder?.takeIf { it.isNotEmpty() }
                            ?: stringResource(R.string.questionnaire_placeholder_long_answer),
                        style = DiditTypography.body,
                        color = ThemeManager.placeholder,
                    )
                }
                innerTextField()
            },
        )
    }
}
