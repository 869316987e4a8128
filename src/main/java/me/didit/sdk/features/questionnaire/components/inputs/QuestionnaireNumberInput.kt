/*
 * Renders a single-line numeric field for a questionnaire question, keeping the typed text in
 * local state while reporting a parsed Double to the caller. The text starts from the incoming
 * value and is re-synced whenever that value changes. Each edit swaps commas for dots before
 * parsing, so input that does not parse is reported as null. formatNumber shows whole numbers
 * without a fractional part.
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import me.didit.sdk.R
import me.didit.sdk.models.session.QuestionnaireQuestion
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Number input for questionnaire.
 */
@Composable
internal fun QuestionnaireNumberInput(
    question: QuestionnaireQuestion,
    value: Double?,
    onValueChange: (Double?) -> Unit,
    isError: Boolean = false
) {
    // remember keeps partial text such as "3." across recompositions, which a value-only field
    // would lose; a starting value of 5.0 gives "5" and null gives an empty field.
    var textValue by remember { mutableStateOf(value?.let { formatNumber(it) } ?: "") }

    // Sync with external value
    LaunchedEffect(value) {
        // A null value turns into empty text, so clearing the value from outside clears the field.
        val newText = value?.let { formatNumber(it) } ?: ""
        // Replaces the local text only when it does not already parse to the value, so text that
        // already matches (e.g. "12" or "12." for 12.0) is left alone.
        if (textValue.toDoubleOrNull() != value) {
            textValue = newText
        }
    }

    // With no error the border is the same colour as the background, so it only shows up in the
    // error state.
    val borderColor = if (isError) Color(0xFFEF4444) else ThemeManager.surface2
    val shape = RoundedCornerShape(ThemeManager.radiusButton)

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(ThemeManager.surface2, shape)
            .border(2.dp, borderColor, shape)
            .padding(horizontal = DiditDimensions.spacingMD, vertical = DiditDimensions.spacingLG)
    ) {
        BasicTextField(
            value = textValue,
            onValueChange = { newValue ->
                val normalized = newValue.replace(",", ".")
                textValue = normalized
                onValueChange(normalized.toDoubleOrNull())
            },
            modifier = Modifier.fillMaxWidth(),
            textStyle = DiditTypography.body.copy(
                color = ThemeManager.pillText
            ),
            cursorBrush = SolidColor(ThemeManager.pillText),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number
            ),
            singleLine = true,
            decorationBox = { innerTextField ->
                if (textValue.isEmpty()) {
                    // The placeholder only shows while the text is empty. An empty or missing
                    // question placeholder falls back to the string resource.
                    Text(
                        text = question.placeholder?.takeIf { it.isNotEmpty() }
                            ?: stringResource(R.string.questionnaire_placeholder_number),
                        style = DiditTypography.body,
                        color = ThemeManager.placeholder
                    )
                }
                innerTextField()
            }
        )

    }
}

private fun formatNumber(value: Double): String {
    // Show as integer if whole number
    return if (value == value.toLong().toDouble()) {
        value.toLong().toString()
    } else {
        value.toString()
    }
}
