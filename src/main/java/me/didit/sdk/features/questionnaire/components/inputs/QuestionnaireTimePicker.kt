/*
 * Renders a full-width tappable row that shows the question's current time answer. Tapping it
 * opens the platform's 24-hour time picker dialog, starting at that answer. The chosen hour and
 * minute are sent back as an "HH:mm" string through onTimeChange. The composable holds no state of
 * its own, so the caller must store that string and pass it back as timeString for the row to
 * update. Theme colors are read during composition and passed to applySdkThemeToDialog before the
 * dialog is shown.
 */
package me.didit.sdk.features.questionnaire.components.inputs

import android.app.TimePickerDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import androidx.compose.ui.draw.clip
import me.didit.sdk.R
import me.didit.sdk.models.session.QuestionnaireQuestion
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager
import java.util.Locale

/**
 * Time picker button that opens an Android [TimePickerDialog].
 */
@Composable
fun QuestionnaireTimePicker(
    question: QuestionnaireQuestion,
    timeString: String,
    onTimeChange: (String) -> Unit
) {
    val context = LocalContext.current
    val hasValue = timeString.isNotEmpty()
    // This is null when both the answer and the question's placeholder are empty or absent. In
    // that case the Text below falls back to the bundled time placeholder string.
    val displayText = timeString.takeIf { it.isNotEmpty() } ?: question.placeholder?.takeIf { it.isNotEmpty() }

    // Parsing is loose. "09:30" gives 9 and 30, "7" gives 7 and 0, and an empty string gives 12
    // and 0, because splitting it yields one empty piece that is not a number.
    val initialHour = timeString.split(":").getOrNull(0)?.toIntOrNull() ?: 12
    val initialMinute = timeString.split(":").getOrNull(1)?.toIntOrNull() ?: 0

    // Theme colors for native Android PickerDialog
    val themeBgColor = ThemeManager.background.toArgb()
    // The colors are converted to ARGB ints during composition so the click handler, which runs
    // outside composition, can pass plain ints to the dialog helper.
    val themePrimaryColor = ThemeManager.button1.toArgb()
    val themeAccentColor = ThemeManager.secondary.toArgb()

    val shape = RoundedCornerShape(ThemeManager.radiusButton)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(ThemeManager.surface2)
            .border(2.dp, ThemeManager.surface2, shape)
            .clickable {
                // A new dialog is built on every tap, starting from the current timeString. The
                // final true selects 24-hour mode, which matches the zero-padded hour in the
                // output.
                val dialog = TimePickerDialog(
                    context,
                    { _, h, m ->
                        val formatted = String.format(Locale.US, "%02d:%02d", h, m)
                        // The Locale.US formatting above keeps the digits ASCII, so 9:05 is sent
                        // as "09:05" whatever the device locale.
                        onTimeChange(formatted)
                    },
                    initialHour,
                    initialMinute,
                    true
                )
                // This is called before show(), so any styling it applies is in place when the
                // dialog is displayed.
                applySdkThemeToDialog(dialog, themeBgColor, themePrimaryColor, themeAccentColor)
                dialog.show()
            }
            .padding(horizontal = DiditDimensions.spacingMD, vertical = DiditDimensions.spacingLG),
        horizontalArrangement = androidx.compose.foundation.layout.Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The placeholder color marks the empty state even when the question's own placeholder is
        // shown. weight(1f) gives the text whatever width the spacer and icon leave.
        Text(
            text = displayText ?: stringResource(R.string.questionnaire_placeholder_time),
            style = DiditTypography.body,
            color = if (hasValue) ThemeManager.pillText else ThemeManager.placeholder,
            modifier = Modifier.weight(1f)
        )
        Spacer(modifier = Modifier.width(DiditDimensions.spacingSM))
        Icon(
            painter = painterResource(R.drawable.ic_clock),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = ThemeManager.pillText
        )
    }
}
