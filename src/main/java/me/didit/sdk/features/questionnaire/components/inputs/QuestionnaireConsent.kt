/*
 * Renders a consent row made of a 22dp tappable checkbox square and a text label built from the
 * question title. The checkbox keeps no state of its own. It reports the flipped value through
 * onCheckedChange, and the caller must pass the new isChecked back in. In the label,
 * markdown-style [text](url) links become underlined spans tagged with their URL, and tapping one
 * opens it. Tapping the text never toggles the checkbox. A red asterisk is appended when
 * isRequired is true.
 */
package me.didit.sdk.features.questionnaire.components.inputs

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

import me.didit.sdk.models.session.QuestionnaireQuestion
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

@Composable
fun QuestionnaireConsent(
    question: QuestionnaireQuestion,
    isChecked: Boolean,
    isRequired: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    // Read here during composition because CompositionLocals cannot be read inside the
    // non-composable onClick lambda below.
    val uriHandler = LocalUriHandler.current

    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(vertical = DiditDimensions.spacingXS),
        verticalAlignment = Alignment.Top,
    ) {
        // Filled with the panel colour when checked, and transparent with only a panel border
        // otherwise. Each tap reports the inverse of the current isChecked.
        Surface(
            modifier = Modifier.size(22.dp).clickable { onCheckedChange(!isChecked) },
            shape = RoundedCornerShape(4.dp),
            color = if (isChecked) ThemeManager.panel else Color.Transparent,
            border = BorderStroke(1.dp, ThemeManager.panel),
        ) {
            // The check mark exists only in the checked state. Its null contentDescription gives
            // it no accessibility label.
            if (isChecked) {
                Icon(
                    imageVector = Icons.Default.Check,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp).padding(2.dp),
                    tint = Color.White,
                )
            }
        }

        Spacer(modifier = Modifier.width(DiditDimensions.spacingSM))

        val annotatedText =
            buildAnnotatedString {
                // Marks where the previous match ended, so the plain text between links is copied
                // verbatim. For "Accept [terms](u) now", "Accept " is appended plain, "terms" is
                // appended tagged with u, and " now" is added after the loop.
                var lastIndex = 0
                // Markdown-style links [text](url) are shown as underlined text tagged with their URL
                val markdownPattern = "\\[([^]]+)]\\(([^)]+)\\)".toRegex()
                markdownPattern.findAll(question.title).forEach { match ->
                    append(question.title.substring(lastIndex, match.range.first))
                    // Neither group may be empty. The URL group stops at the first ')', so a URL
                    // that contains ')' is cut short at that point.
                    val linkText = match.groupValues[1]
                    val linkUrl = match.groupValues[2]

                    // The annotation covers exactly the link text. The pop below closes it;
                    // without pop, the tag would extend over all text that follows.
                    pushStringAnnotation("URL", linkUrl)
                    withStyle(
                        SpanStyle(color = ThemeManager.button1, textDecoration = TextDecoration.Underline),
                    ) {
                        append(linkText)
                    }
                    pop()
                    // range.last is inclusive, so scanning resumes one character past the closing
                    // parenthesis.
                    lastIndex = match.range.last + 1
                }
                // Appends the trailing text after the last link. With no links, lastIndex stays 0
                // and the whole title is appended here.
                if (lastIndex < question.title.length) {
                    append(question.title.substring(lastIndex))
                }
                // Added after link processing, so the asterisk is never inside a URL annotation.
                if (isRequired) {
                    withStyle(SpanStyle(color = Color(0xFFEF4444))) {
                        append(" *")
                    }
                }
            }

        // The offset passed to onClick is a character index. Only an annotation spanning that
        // exact character counts, and only the first match is used.
        ClickableText(
            text = annotatedText,
            style =
                DiditTypography.body.copy(
                    color = ThemeManager.secondary,
                ),
            modifier = Modifier.weight(1f),
            onClick = { offset ->
                annotatedText.getStringAnnotations(tag = "URL", start = offset, end = offset)
                    .firstOrNull()?.let { annotation ->
                        try {
                            // Any exception from opening the URI is swallowed, so a link that
                            // cannot be opened simply does nothing.
                            uriHandler.openUri(annotation.item)
                        } catch (e: Exception) {
                            // Link open error ignored
                        }
                    }
            },
        )
    }
}
