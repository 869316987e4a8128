/*
 * Shows a bottom sheet where the user searches and picks one country from a given list of alpha-2
 * codes. Each code is turned once into a (code, name, calling code) triple, and the triples are
 * sorted by name. The search text filters that list, and each remaining entry becomes a
 * PhoneCountryRow. Tapping a row calls onSelect with its code and then onDismiss, so every choice
 * also closes the sheet. The close button and the sheet's own dismissal call only onDismiss.
 */
package me.didit.sdk.features.phone.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import me.didit.sdk.R
import me.didit.sdk.core.utils.CountryUtils
import me.didit.sdk.ui.components.RemoteFlagView
import me.didit.sdk.ui.components.SdkBottomSheet
import me.didit.sdk.ui.components.ThemedRadioIndicator
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * allowedCountryCodes must hold no duplicates, because each code becomes a LazyColumn item key.
 * selectedAlpha2 is matched by exact string equality, so it must use the same case as the list
 * entries for its row to be marked. An empty or unlisted value marks no row.
 */
@Composable
fun PhoneCountryPicker(
    allowedCountryCodes: List<String>,
    selectedAlpha2: String,
    onSelect: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // Held with remember, so the query is dropped when the picker leaves composition and is empty
    // again the next time it is shown.
    var searchText by remember { mutableStateOf("") }
    // Recomputed only when a different allowedCountryCodes is passed. A code with no calling code
    // gets "" instead of null, so filtering and row text need no null checks. Order follows the
    // names CountryUtils returns, not the input order: if FR maps to France and DE to Germany,
    // input [DE, FR] lists FR first.
    val sortedEntries = remember(allowedCountryCodes) {
        allowedCountryCodes.map { code ->
            Triple(code, CountryUtils.getCountryName(code), CountryUtils.alpha2ToCallingCode(code) ?: "")
        }.sortedBy { it.second }
    }

    // Matches on country name, alpha-2 code or calling code (with or without "+")
    val filtered = remember(searchText, sortedEntries) {
        // An empty query returns the sorted list unchanged. A query made only of spaces is not
        // empty and is matched literally.
        if (searchText.isEmpty()) sortedEntries
        else {
            // Names and alpha-2 codes are lowercased along with the query, so matching ignores
            // case, while calling codes are compared as they are. Example: query "+33" fails
            // against calling "33" but matches "+33". Query "+" matches every entry, including
            // those whose calling code is "", because "+" alone contains it.
            val query = searchText.lowercase()
            sortedEntries.filter { (alpha2, name, calling) ->
                name.lowercase().contains(query) ||
                    alpha2.lowercase().contains(query) ||
                    calling.contains(query) ||
                    "+$calling".contains(query)
            }
        }
    }

    // onDismiss is also handed to the sheet, so closing the sheet itself reaches the same callback
    // as the close button.
    SdkBottomSheet(
        onDismiss = onDismiss,
        containerColor = ThemeManager.background,
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            // Drag handle
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp, bottom = 4.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The handle uses a fixed grey rather than a ThemeManager colour, so it does not
                // change with the theme.
                Box(
                    modifier = Modifier
                        .size(36.dp, 5.dp)
                        .clip(RoundedCornerShape(50))
                        .background(Color(0xFFCFCFCF))
                )
            }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, top = 4.dp, end = 20.dp, bottom = DiditDimensions.spacingMD),
        ) {
            // Close button: a 32dp circle at the start that calls only onDismiss and leaves the
            // current selection untouched.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .size(32.dp)
                    .clip(RoundedCornerShape(50))
                    .background(ThemeManager.surface2)
                    .clickable { onDismiss() },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "Close",
                    modifier = Modifier.size(16.dp),
                    tint = ThemeManager.pillText,
                )
            }

            Text(
                text = stringResource(R.string.questionnaire_country_select_title),
                modifier = Modifier.align(Alignment.Center),
                color = ThemeManager.primary,
                style = DiditTypography.headline,
            )

            Spacer(modifier = Modifier.align(Alignment.CenterEnd).size(32.dp))
        }

        val searchShape = RoundedCornerShape(ThemeManager.radiusButton)
        // Each keystroke writes straight into searchText, which changes a key of the filtered
        // remember and refilters the whole sorted list.
        BasicTextField(
            value = searchText,
            onValueChange = { searchText = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = DiditDimensions.spacingLG)
                .padding(bottom = DiditDimensions.spacingMD),
            textStyle = TextStyle(color = ThemeManager.pillText).merge(DiditTypography.body),
            singleLine = true,
            cursorBrush = SolidColor(ThemeManager.panel),
            decorationBox = { innerTextField ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(searchShape)
                        .background(ThemeManager.surface2, searchShape)
                        .padding(
                            horizontal = DiditDimensions.spacingLG,
                            vertical = DiditDimensions.spacingMD,
                        ),
                    horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        imageVector = Icons.Default.Search,
                        contentDescription = null,
                        modifier = Modifier.size(23.dp),
                        tint = ThemeManager.placeholder,
                    )
                    Box(modifier = Modifier.weight(1f)) {
                        // The placeholder is drawn in the same Box as the inner field, and only
                        // while the query is empty, so it disappears on the first character.
                        if (searchText.isEmpty()) {
                            Text(
                                text = stringResource(R.string.common_search),
                                color = ThemeManager.placeholder,
                                style = DiditTypography.body,
                            )
                        }
                        innerTextField()
                    }
                    // The clear button appears only when text is present. Resetting searchText to
                    // "" brings back the full sorted list.
                    if (searchText.isNotEmpty()) {
                        IconButton(
                            onClick = { searchText = "" },
                            modifier = Modifier.size(24.dp),
                        ) {
                            Icon(
                                imageVector = Icons.Default.Close,
                                contentDescription = null,
                                tint = ThemeManager.placeholder,
                            )
                        }
                    }
                }
            },
        )

        val listShape = RoundedCornerShape(ThemeManager.radiusButton)
        // weight(1f) gives the list whatever height the full-size Column has left after the
        // handle, the header and the search field.
        Box(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = DiditDimensions.spacingLG)
                .clip(listShape)
                .background(ThemeManager.surface2, listShape)
        ) {
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(DiditDimensions.spacingMD),
                verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingXS),
            ) {
                // Items are keyed by alpha-2 code, so rows keep their identity when filtering
                // changes their positions. A tap calls onSelect before onDismiss, so the caller
                // records the choice before the sheet closes.
                items(filtered, key = { it.first }) { (alpha2, name, calling) ->
                    PhoneCountryRow(
                        alpha2 = alpha2,
                        name = name,
                        callingCode = calling,
                        isSelected = alpha2 == selectedAlpha2,
                        onClick = {
                            onSelect(alpha2)
                            onDismiss()
                        },
                    )
                }
            }
        }
        }
    }
}

/**
 * Draws one country row: a flag, the name with its calling code, and a radio mark. Selection only
 * tints the background and sets the radio. clickable comes after clip and before padding, so the
 * tap area is the whole rounded row including its padding.
 */
@Composable
private fun PhoneCountryRow(
    alpha2: String,
    name: String,
    callingCode: String,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(ThemeManager.radiusButton)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(
                color = if (isSelected) ThemeManager.pillText.copy(alpha = 0.06f) else Color.Transparent,
                shape = shape
            )
            .clickable(onClick = onClick)
            .padding(
                horizontal = DiditDimensions.spacingMD,
                vertical = DiditDimensions.spacingSM
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The flag view receives the code lowercased, e.g. "DE" becomes "de".
        RemoteFlagView(
            countryCode = alpha2.lowercase(),
            size = 32.dp,
        )

        Spacer(modifier = Modifier.width(DiditDimensions.spacingMD))

        // Example: name "Germany" with callingCode "49" shows "Germany (+49)". The "" fallback
        // from the picker, or any blank value, shows the name alone.
        val displayName = if (callingCode.isNotBlank()) "$name (+$callingCode)" else name

        // weight(1f) gives the name the space between the flag and the radio, which keeps the
        // radio at the end of the row.
        Text(
            text = displayName,
            color = ThemeManager.pillText,
            style = DiditTypography.body,
            modifier = Modifier.weight(1f),
        )

        Spacer(modifier = Modifier.width(DiditDimensions.spacingSM))

        ThemedRadioIndicator(isSelected = isSelected)
    }
}
