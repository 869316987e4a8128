/*
 * Renders a controlled single-line answer field whose keyboard and placeholder depend on the
 * question type. Before layout, the type is read to choose the keyboard type, capitalization and
 * default placeholder. EMAIL is the only special case, and every other type gets the text
 * keyboard, sentence capitalization and short-answer placeholder. The caller passes the current
 * value in and receives each edit back through onTextChange. A themed outer Box draws the fill and
 * border, and the inner BasicTextField shows the placeholder beneath the input while the text is
 * empty.
 */
package me.didit.sdk.features.questionnaire.components.inputs

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import me.didit.sdk.R
import me.didit.sdk.models.session.QuestionnaireQuestion
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Single-line text field question type; email questions get an email keyboard.
 */
@Composable
internal fun QuestionnaireTextField(
    question: QuestionnaireQuestion,
    text: String,
    onTextChange: (String) -> Unit,
    isError: Boolean = false,
) {
    // Only EMAIL selects the email keyboard; every other question type falls through to the plain
    // text keyboard.
    val keyboardType = when (question.type) {
        me.didit.sdk.models.session.QuestionType.EMAIL -> KeyboardType.Email
        else -> KeyboardType.Text
    }

    // Email answers get no automatic capitalization, so the first letter is not uppercased. All
    // other answers capitalize the start of each sentence.
    val capitalization = if (question.type == me.didit.sdk.models.session.QuestionType.EMAIL)
        KeyboardCapitalization.None else KeyboardCapitalization.Sentences

    val shape = RoundedCornerShape(ThemeManager.radiusButton)

    // Falls back to a default placeholder per question type
    val placeholder = question.placeholder?.takeIf { it.isNotEmpty() } ?: when (question.type) {
        // For example, an EMAIL question with placeholder "" has it turned into null by takeIf, so
        // the email placeholder string is shown. A non-empty placeholder wins for any type.
        me.didit.sdk.models.session.QuestionType.EMAIL ->
            stringResource(R.string.questionnaire_placeholder_email)
        else ->
            stringResource(R.string.questionnaire_placeholder_short_answer)
    }

    // The border is always drawn; outside of an error it blends into the background.
    val borderColor = if (isError) Color(0xFFEF4444) else ThemeManager.surface2

    // Unlike the text area, this box sets no minimum height, so the spacingLG vertical padding
    // around the single line sets its height. Background and border come before padding, so they
    // span the whole box.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(ThemeManager.surface2, shape)
            .border(2.dp, borderColor, shape)
            .padding(horizontal = DiditDimensions.spacingMD, vertical = DiditDimensions.spacingLG),
    ) {
        // With singleLine set, typed text stays on one line instead of wrapping, which the
        // keyboard options above pair with.
        BasicTextField(
            value = text,
            onValueChange = onTextChange,
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            textStyle = DiditTypography.body.copy(
                color = ThemeManager.pillText,
            ),
            cursorBrush = SolidColor(ThemeManager.pillText),
            keyboardOptions = KeyboardOptions(
                capitalization = capitalization,
                keyboardType = keyboardType,
            ),
            decorationBox = { innerTextField ->
                if (text.isEmpty()) {
                    // This Text is drawn before innerTextField so the input and cursor render over
                    // it. It disappears on the first typed character, because the text is then no
                    // longer empty.
                    Text(
                        text = placeholder,
                        style = DiditTypography.body,
                        color = ThemeManager.placeholder,
                    )
                }
                innerTextField()
            },
        )
    }
}
