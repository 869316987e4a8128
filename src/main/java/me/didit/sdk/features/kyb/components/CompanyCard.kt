/*
 * Renders one company search result as a selectable rounded card. CompanyCard first normalises the
 * optional registration number, status and type, and resolves the search country code to a
 * Country. It then lays out the name, a country and registration line, and badges beside a radio
 * indicator. Both badge kinds draw through BadgePill, which shows an uppercased label in a fully
 * rounded outlined pill. StatusBadge colours it green, orange or neutral by status, while
 * TypeBadge always uses the neutral colours. Selection is not held here: the caller supplies
 * isSelected and reacts to onClick.
 */
package me.didit.sdk.features.kyb.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.didit.sdk.R
import me.didit.sdk.models.Country
import me.didit.sdk.models.kyb.KybCompanySearchResult
import me.didit.sdk.ui.components.DiditFlowRow
import me.didit.sdk.ui.components.ThemedRadioIndicator
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.ThemeManager

/**
 * A company search result card — dark pill with company name, flag/country, reg number,
 * status badges (colored), type badge (gray), and a radio button.
 *
 * @param company The company search result.
 * @param isSelected Whether this card is the currently selected company.
 * @param onClick Callback to select this company.
 * @param searchCountryCode The country code used in the search (alpha-2 or alpha-3).
 * @param modifier Modifier for the card container.
 */
@Composable
public fun CompanyCard(
    company: KybCompanySearchResult,
    isSelected: Boolean,
    onClick: () -> Unit,
    searchCountryCode: String? = null,
    modifier: Modifier = Modifier,
) {
    // Trimming and then takeIf turn blank or whitespace-only values into null, so the layout below
    // only has to test for null; a status of "  " hides the badge instead of drawing an empty
    // pill.
    val regNumber = company.registrationNumber?.trim()?.takeIf { it.isNotBlank() }
    val statusText = company.status?.trim()?.takeIf { it.isNotBlank() }
    val typeText = company.type?.trim()?.takeIf { it.isNotBlank() }
    // The lookup is chosen by length: two characters go to fromAlpha2 and three to from. Null or
    // any other length, such as "GBR1", gives no country, and then the flag, country name and
    // separator dot are omitted.
    val matchedCountry = when {
        searchCountryCode == null -> null
        searchCountryCode.length == 2 -> Country.fromAlpha2(searchCountryCode)
        searchCountryCode.length == 3 -> Country.from(searchCountryCode)
        else -> null
    }

    // The whole card is the click target; the radio indicator only displays isSelected and handles
    // no input of its own.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(ThemeManager.radiusButton),
        colors = CardDefaults.cardColors(containerColor = ThemeManager.surface2),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = DiditDimensions.spacingMD,
                    end = DiditDimensions.spacingLG,
                )
                .padding(vertical = DiditDimensions.spacingMD),
            horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text column the width left after the radio indicator, so a long
            // name is ellipsized on one line instead of pushing the indicator out.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // Name
                Text(
                    text = company.name,
                    color = ThemeManager.pillText,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = (-0.3).sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )

                // Reg number + country flag
                if (regNumber != null) {
                    // The country is shown only inside this block, so a matched country without a
                    // registration number shows nothing. The flow row lets the country and the
                    // number wrap onto separate lines when the card is narrow.
                    DiditFlowRow(horizontalSpacing = 6.dp, verticalSpacing = 2.dp) {
                        if (matchedCountry != null) {
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(4.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(text = matchedCountry.flagEmoji, fontSize = 12.sp)
                                Text(
                                    text = matchedCountry.name,
                                    color = ThemeManager.pillText.copy(alpha = 0.6f),
                                    fontSize = 11.sp,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                            }
                            // This middle dot separates the country from the registration number
                            // and is drawn only when a country matched.
                            Text(
                                text = "\u00B7",
                                color = ThemeManager.pillText.copy(alpha = 0.4f),
                                fontSize = 11.sp,
                            )
                        }
                        // Shows the localised label, a colon and the trimmed number.
                        Text(
                            text = "${stringResource(R.string.kyb_results_reg_number)}: $regNumber",
                            color = ThemeManager.pillText.copy(alpha = 0.6f),
                            fontSize = 11.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }

                // Badges
                if (statusText != null || typeText != null) {
                    // This row is composed only when at least one badge exists, so no empty row
                    // takes part in the column's 4dp spacing.
                    DiditFlowRow(horizontalSpacing = 4.dp, verticalSpacing = 4.dp) {
                        if (statusText != null) {
                            StatusBadge(statusText)
                        }
                        if (typeText != null) {
                            TypeBadge(typeText)
                        }
                    }
                }
            }

            // Radio button
            ThemedRadioIndicator(isSelected = isSelected)
        }
    }
}

/**
 * StatusBadge tests the lowercased, trimmed status for exact membership, so every entry must be
 * lowercase. "Struck-Off" matches, but "struck off" with a space falls through to the neutral
 * colours.
 */
private val ACTIVE_STATUSES =
    setOf("active", "live", "registered", "open")
private val INACTIVE_STATUSES =
    setOf("inactive", "dissolved", "liquidation", "closed", "dormant", "struck-off")

@Composable
private fun StatusBadge(status: String) {
    val lower = status.lowercase().trim()
    // In each colour triple, the background and border are translucent tints of one hue and the
    // text is fully opaque. Statuses in neither set get the same pillText-derived colours that
    // TypeBadge uses.
    val (bg, border, text) = when (lower) {
        in ACTIVE_STATUSES -> Triple(
            Color(0x26_41D97F),
            Color(0x40_41D97F),
            Color(0xFF_1A8A4A),
        )
        in INACTIVE_STATUSES -> Triple(
            Color(0x26_E66E00),
            Color(0x40_E66E00),
            Color(0xFF_B2531A),
        )
        else -> Triple(
            ThemeManager.pillText.copy(alpha = 0.06f),
            ThemeManager.pillText.copy(alpha = 0.15f),
            ThemeManager.pillText.copy(alpha = 0.7f),
        )
    }
    // The original status is passed rather than lower, since BadgePill uppercases the label
    // itself.
    BadgePill(text = status, bgColor = bg, borderColor = border, textColor = text)
}

@Composable
private fun TypeBadge(type: String) {
    BadgePill(
        text = type,
        bgColor = ThemeManager.pillText.copy(alpha = 0.06f),
        borderColor = ThemeManager.pillText.copy(alpha = 0.15f),
        textColor = ThemeManager.pillText.copy(alpha = 0.7f),
    )
}

@Composable
private fun BadgePill(
    text: String,
    bgColor: Color,
    borderColor: Color,
    textColor: Color,
) {
    // RoundedCornerShape(50) is a percentage, so both ends are fully rounded at any width. Setting
    // lineHeight equal to the 9sp font size keeps the pill's height set mainly by the 6dp vertical
    // padding.
    val shape = RoundedCornerShape(50)
    Text(
        text = text.uppercase(),
        modifier = Modifier
            .background(bgColor, shape)
            .border(1.dp, borderColor, shape)
            .padding(horizontal = 8.dp, vertical = 6.dp),
        color = textColor,
        fontSize = 9.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 0.5.sp,
        lineHeight = 9.sp,
        maxLines = 1,
    )
}
