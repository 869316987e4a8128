/*
 * Shows a tappable date field. It displays the stored yyyy-MM-dd string in the device's long date
 * format, or a placeholder when the string is empty. A tap opens the platform DatePickerDialog,
 * which starts at the stored date when it parses and at today otherwise. The chosen day is
 * reported back as a yyyy-MM-dd string through onDateChange, and the caller owns that string.
 * applySdkThemeToDialog recolours the dialog with theme colours converted to ARGB ints. It must
 * run before show, because it installs an OnShowListener.
 */
package me.didit.sdk.features.questionnaire.components.inputs

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.graphics.drawable.ColorDrawable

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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import me.didit.sdk.R
import me.didit.sdk.models.session.QuestionnaireQuestion
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@SuppressLint("SimpleDateFormat")
@Composable
fun QuestionnaireDatePicker(
    question: QuestionnaireQuestion,
    dateString: String,
    onDateChange: (String) -> Unit,
) {
    // Captured during composition, because the click lambda that builds the dialog cannot read
    // CompositionLocals.
    val context = LocalContext.current
    // Null only for an empty string. Text uses that null to choose between placeholder text and
    // colour and the real value.
    val displayDate =
        if (dateString.isNotEmpty()) {
            try {
                // Parsing uses Locale.US so the numeric pattern is read the same way on any
                // device. Output uses the default locale's long style.
                SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(dateString)
                    ?.let {
                        java.text.DateFormat.getDateInstance(java.text.DateFormat.LONG).format(it)
                    }
                    ?: dateString
            } catch (e: Exception) {
                // An unparseable stored value is shown raw instead of being hidden.
                dateString
            }
        } else {
            null
        }

    // Prepare calendar for picker
    val calendar = Calendar.getInstance()
    // Recomputed on every recomposition. If the string is empty or parsing fails, the calendar
    // keeps the current date.
    if (dateString.isNotEmpty()) {
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val date = sdf.parse(dateString)
            // parse can return null, so the calendar is only moved when a real Date comes back.
            if (date != null) calendar.time = date
        } catch (_: Exception) {
        }
    }

    // Native dialog: colors passed from Compose → Android boundary via .toArgb()
    val bgArgb = ThemeManager.background.toArgb()
    // The theme colours are read here in composition and passed as plain Ints, since the native
    // dialog takes Android colour values.
    val buttonArgb = ThemeManager.button1.toArgb()
    val secondaryArgb = ThemeManager.secondary.toArgb()
    // This same shape is used for both clip and border, so the background and the outline share
    // rounded corners.
    val shape = RoundedCornerShape(ThemeManager.radiusButton)

    // UI
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .clip(shape)
                .background(ThemeManager.surface2)
                .border(2.dp, ThemeManager.surface2, shape)
                .clickable {
                    // A new dialog is built on every tap, seeded from the calendar of the latest
                    // composition.
                    val dialog =
                        DatePickerDialog(
                            context,
                            { _, year, month, dayOfMonth ->
                                // month is 0-indexed
                                val selected = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth)
                                // Zero-padded output keeps the stored format fixed. For example,
                                // year 7, month index 0 and day 9 become "0007-01-09".
                                onDateChange(selected)
                            },
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH),
                        )
                    // Must precede show(), because the button colours are applied from the show
                    // listener that this call installs.
                    applySdkThemeToDialog(dialog, bgArgb, buttonArgb, secondaryArgb)
                    dialog.show()
                }
                .padding(horizontal = DiditDimensions.spacingMD, vertical = DiditDimensions.spacingLG),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Precedence is the formatted date first, then a non-empty question placeholder, then the
        // default string resource.
        Text(
            text = displayDate ?: question.placeholder?.takeIf { it.isNotEmpty() } ?: stringResource(R.string.questionnaire_placeholder_date),
            modifier = Modifier.weight(1f),
            color =
                if (displayDate != null) {
                    // The pill text colour marks a real value. The placeholder colour below marks
                    // that nothing has been chosen yet.
                    ThemeManager.pillText
                } else {
                    ThemeManager.placeholder
                },
            style = DiditTypography.body,
        )
        // Keeps the text, which takes the remaining width through weight, from running into the
        // arrow icon.
        Spacer(modifier = Modifier.width(DiditDimensions.spacingSM))
        // A decorative dropdown arrow with no accessibility label. The whole row, not the icon
        // alone, handles the click.
        Icon(
            imageVector = Icons.Default.ArrowDropDown,
            contentDescription = null,
            tint = ThemeManager.pillText,
            modifier = Modifier.size(20.dp),
        )
    }
}

/**
 * Applies SDK theme colors to a native AlertDialog that cannot be themed via Compose.
 * - Window background color
 * - Positive button text color and negative button text color
 */
fun applySdkThemeToDialog(
    dialog: AlertDialog,
    bgColor: Int,
    primaryColor: Int,
    secondaryColor: Int,
) {
    // Background
    dialog.window?.setBackgroundDrawable(ColorDrawable(bgColor))

    // Button colors — use setOnShowListener so buttons exist before we access
    dialog.setOnShowListener {
        // Positive button (OK) → primary color
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(primaryColor)
        // Negative button (Cancel) → secondary color
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(secondaryColor)
    }
}
