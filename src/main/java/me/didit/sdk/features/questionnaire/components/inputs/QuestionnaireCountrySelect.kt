/*
 * Renders a questionnaire country field as a clickable pill that opens a country picker sheet. The
 * caller owns the selection through value and onValueChange, and the only local state is whether
 * the picker is showing. With a value set, the pill shows a flag and the country name; otherwise
 * it shows a placeholder. The picker receives every ISO country code, with the current value
 * marked as selected.
 */
package me.didit.sdk.features.questionnaire.components.inputs

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import me.didit.sdk.R
import me.didit.sdk.core.utils.CountryUtils
import me.didit.sdk.features.phone.components.PhoneCountryPicker
import me.didit.sdk.models.session.QuestionnaireQuestion
import me.didit.sdk.ui.components.RemoteFlagView
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager
import java.util.Locale

/**
 * Country question (also the country part of an address): a pill showing the chosen country that
 * opens the searchable country sheet. The value is the alpha-2 code; the submission turns it into
 * alpha-3.
 */
@Composable
internal fun QuestionnaireCountrySelect(
    question: QuestionnaireQuestion,
    value: String,
    onValueChange: (String) -> Unit,
) {
    // This flag is cleared only through onDismiss, because onSelect goes straight to onValueChange
    // and does not change it here.
    var showPicker by remember { mutableStateOf(false) }
    // Kept with remember, so the country list is built once for this field rather than on every
    // recomposition. The list holds the two-letter ISO 3166 codes, so every country is allowed.
    val countryCodes = remember { Locale.getISOCountries().toList() }

    // The whole row is the tap target, so tapping the flag, the text or the arrow opens the
    // picker.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(ThemeManager.radiusButton))
            .background(ThemeManager.surface2)
            .clickable { showPicker = true }
            .padding(horizontal = DiditDimensions.spacingMD, vertical = DiditDimensions.spacingLG),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM),
    ) {
        // An empty value means nothing is chosen yet, so no flag is drawn and the text below falls
        // back to the placeholder.
        if (value.isNotEmpty()) {
            // The flag view gets the code in lowercase; for example, "DE" becomes "de".
            RemoteFlagView(value.lowercase(), 20.dp)
        }
        // The weight gives the text all the width left over, so a long country name is cut to one
        // line with an ellipsis and the arrow stays at the end.
        Text(
            text = if (value.isNotEmpty()) {
                CountryUtils.getCountryName(value)
            } else {
                // A null placeholder and an empty one both fall back to the localized default
                // title.
                question.placeholder?.takeIf { it.isNotEmpty() } ?: stringResource(R.string.questionnaire_country_select_title)
            },
            modifier = Modifier.weight(1f),
            style = DiditTypography.body,
            color = if (value.isNotEmpty()) ThemeManager.pillText else ThemeManager.placeholder,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Icon(
            imageVector = Icons.Rounded.KeyboardArrowDown,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = ThemeManager.pillText,
        )
    }

    // The sheet is in the composition only while showPicker is true, so dismissing it removes it
    // entirely.
    if (showPicker) {
        PhoneCountryPicker(
            allowedCountryCodes = countryCodes,
            selectedAlpha2 = value,
            onSelect = onValueChange,
            onDismiss = { showPicker = false },
        )
    }
}
