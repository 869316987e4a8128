/*
 * Renders one card for a key party still going through verification, built from a KeyPeoplePending
 * value and one click callback. PendingPartyRow first derives the display name, a role summary,
 * nationality flag data and an optional link, then lays out up to three stacked rows from them.
 * StatusBadge maps the party's status and sub-flow to a label and a colour set, carried as a Quad.
 * LinkIcon draws the button glyph, and formatOwnership trims whole-number percentages. No state is
 * kept between recompositions.
 */
package me.didit.sdk.features.kyb.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.didit.sdk.R
import me.didit.sdk.core.utils.CountryUtils
import me.didit.sdk.models.kyb.KeyPeoplePending
import me.didit.sdk.ui.components.RemoteFlagView
import me.didit.sdk.ui.theme.DiditColors
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Row for a key party that has not finished verification: name with status badge,
 * a details line (position, role, ownership, nationality) and, for pending parties
 * with a verification link, a "Copy link" button. This composable owns no state.
 */
@Composable
fun PendingPartyRow(
    party: KeyPeoplePending,
    onCopyLink: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The match is exact and case-sensitive: only the lowercase value "company" gets the building
    // prefix and the corporate-shareholder chip.
    val isCompany = party.entityType == "company"
    val displayName = if (isCompany) "🏢 ${party.name}" else party.name

    // The chip order is fixed: position, then the role or the corporate label, then ownership. For
    // example, position "Director", role "ubo" and ownership 25.0 give "Director · Ubo · 25%".
    val roleChips = buildList {
        party.position?.let { if (it.isNotBlank()) add(it) }
        if (isCompany) {
            add("Corporate shareholder")
        } else {
            party.role?.let { role ->
                if (role.isNotBlank()) {
                    // Only the first character is uppercased, and every underscore becomes a
                    // space, so "beneficial_owner" reads "Beneficial owner".
                    add(role.replaceFirstChar { it.uppercase() }.replace('_', ' '))
                }
            }
        }
        // A null, zero or negative percentage adds no chip.
        party.ownershipPercent?.let { if (it > 0) add("${formatOwnership(it)}%") }
    }

    // A blank or whitespace-only nationality yields null, which hides the flag and country name.
    // Otherwise the pair is (two-letter flag code, country name).
    val natInfo = party.nationality?.trim()?.takeIf { it.isNotBlank() }?.let { raw ->
        val upper = raw.uppercase()
        // Only three-letter codes are converted; if that lookup gives null, or the code has any
        // other length, the first two upper-cased characters are used. So "de" stays "DE".
        val alpha2 = (if (upper.length == 3) CountryUtils.alpha3ToAlpha2(upper) else null)
            ?: upper.take(2)
        // The country name is looked up from the upper-cased raw value, not from the derived
        // two-letter code.
        alpha2 to CountryUtils.getCountryName(upper)
    }

    // The copy-link button is only offered for pending parties with a non-blank link.
    val copyLink: String? = party.verificationLink
        ?.takeIf { party.status == "pending" && it.isNotBlank() }

    // The clip runs before the background so that the fill takes the rounded button radius.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(ThemeManager.radiusButton))
            .background(ThemeManager.surface2)
            .padding(
                horizontal = DiditDimensions.spacingLG,
                vertical = DiditDimensions.spacingMD,
            ),
    ) {
        // Row 1 — name + status badge
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // The weight lets a long name take the free width without pushing the badge out of the
            // row.
            Text(
                text = displayName,
                color = ThemeManager.pillText,
                style = DiditTypography.smallCaption.copy(
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 14.sp,
                ),
                modifier = Modifier.weight(1f),
            )
            // The badge lowercases the status before matching, but the copy-link check above
            // compares against "pending" exactly. A status of "Pending" therefore shows the
            // pending badge with no button.
            StatusBadge(status = party.status, subFlow = party.subFlow)
        }

        // Row 2 — role · flag · country
        if (roleChips.isNotEmpty() || natInfo != null) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = DiditDimensions.spacingXS),
                horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingXS),
            ) {
                if (roleChips.isNotEmpty()) {
                    Text(
                        text = roleChips.joinToString(" · "),
                        color = ThemeManager.pillText.copy(alpha = 0.60f),
                        style = DiditTypography.smallCaption.copy(fontSize = 12.sp),
                    )
                }
                // The middle dot appears only when both the chips and the nationality are present.
                if (roleChips.isNotEmpty() && natInfo != null) {
                    Text(
                        text = "·",
                        color = ThemeManager.pillText.copy(alpha = 0.60f),
                        style = DiditTypography.smallCaption.copy(fontSize = 12.sp),
                    )
                }
                // The flag view receives the code in lowercase.
                natInfo?.let { (alpha2, natName) ->
                    RemoteFlagView(
                        alpha2.lowercase(),
                        14.dp,
                    )
                    Text(
                        text = natName,
                        color = ThemeManager.pillText.copy(alpha = 0.60f),
                        style = DiditTypography.smallCaption.copy(fontSize = 12.sp),
                    )
                }
            }
        }

        // Row 3 — Copy link button (only when there's a real link to share)
        if (copyLink != null) {
            // The clickable sits after the clip and before the inner padding. The whole rounded
            // pill, padding included, takes taps, and the ripple keeps the pill shape.
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .padding(top = 10.dp)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(DiditDimensions.radiusFull))
                    .background(ThemeManager.button1.copy(alpha = 0.10f))
                    .clickable(
                        onClick = onCopyLink,
                    )
                    .padding(
                        horizontal = DiditDimensions.spacingMD,
                        vertical = DiditDimensions.spacingSM,
                    ),
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM),
                ) {
                    // The glyph is tinted with button1, the same colour as the label beside it.
                    LinkIcon()
                    Text(
                        text = stringResource(R.string.kyb_parties_copy_link),
                        color = ThemeManager.button1,
                        textAlign = TextAlign.Center,
                        style = DiditTypography.smallCaption.copy(
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold,
                        ),
                    )
                }
            }
        }
    }
}

/**
 * Draws in a 14dp square with a 1.5dp round-capped stroke. Each 5.8dp arc spans 210°, leaving a
 * 150° gap.
 */
@Composable
private fun LinkIcon() {
    // Chain-link glyph: a diagonal bar between two open arcs.
    Canvas(modifier = Modifier.size(14.dp)) {
        // The line reuses this width so the connector matches the arc strokes.
        val style = Stroke(width = 1.5.dp.toPx(), cap = StrokeCap.Round)
        val color = ThemeManager.button1
        // Connector
        drawLine(
            color,
            start = Offset(5.7.dp.toPx(), 8.3.dp.toPx()),
            end = Offset(8.3.dp.toPx(), 5.7.dp.toPx()),
            strokeWidth = style.width,
            cap = StrokeCap.Round,
        )
        // Bottom-left ring + top-right ring
        drawArc(
            color,
            startAngle = 215f,
            sweepAngle = 210f,
            useCenter = false,
            topLeft = Offset(1.8.dp.toPx(), 6.8.dp.toPx()),
            size = Size(5.8.dp.toPx(), 5.8.dp.toPx()),
            style = style,
        )
        // The start angle of 35° is the first arc's 215° turned by 180°, so the two gaps face each
        // other. The centres are (4.7, 9.7) and (9.3, 4.3), and the connector from (5.7, 8.3) to
        // (8.3, 5.7) lies on the diagonal between them.
        drawArc(
            color,
            startAngle = 35f,
            sweepAngle = 210f,
            useCenter = false,
            topLeft = Offset(6.4.dp.toPx(), 1.4.dp.toPx()),
            size = Size(5.8.dp.toPx(), 5.8.dp.toPx()),
            style = style,
        )
    }
}

/**
 * Only verified/approved, in review/in_review and declined get their own labels. Every other
 * status, including empty or unknown ones, falls back to a pending label.
 */
@Composable
fun StatusBadge(status: String, subFlow: String? = null) {
    // Quad's generated componentN functions give the destructuring order: label, text colour,
    // fill, border.
    val (label, fg, bg, border) = when (status.lowercase()) {
        "verified", "approved" -> Quad(
            stringResource(R.string.kyb_parties_status_verified),
            DiditColors.success.copy(alpha = 0.64f),
            DiditColors.success.copy(alpha = 0.10f),
            DiditColors.success.copy(alpha = 0.20f),
        )
        "in review", "in_review" -> Quad(
            stringResource(R.string.kyb_parties_status_in_review),
            ThemeManager.button1,
            ThemeManager.button1.copy(alpha = 0.10f),
            ThemeManager.button1.copy(alpha = 0.20f),
        )
        "declined" -> Quad(
            stringResource(R.string.kyb_parties_status_declined),
            DiditColors.error,
            DiditColors.error.copy(alpha = 0.10f),
            DiditColors.error.copy(alpha = 0.20f),
        )
        else -> {
            // The sub-flow test is exact and case-sensitive, so only "KYB" picks the KYB pending
            // text. Both pending variants use the same colours.
            val isKyb = subFlow == "KYB"
            if (isKyb) {
                Quad(
                    stringResource(R.string.kyb_parties_status_kyb_pending),
                    ThemeManager.button1,
                    ThemeManager.button1.copy(alpha = 0.10f),
                    ThemeManager.button1.copy(alpha = 0.20f),
                )
            } else {
                Quad(
                    stringResource(R.string.kyb_parties_status_pending),
                    ThemeManager.button1,
                    ThemeManager.button1.copy(alpha = 0.10f),
                    ThemeManager.button1.copy(alpha = 0.20f),
                )
            }
        }
    }
    // The border uses the same full-radius shape as the clip, so the outline follows the pill
    // edge.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(DiditDimensions.radiusFull))
            .background(bg)
            .border(1.dp, border, RoundedCornerShape(DiditDimensions.radiusFull))
            .padding(horizontal = 10.dp, vertical = 4.dp),
    ) {
        // The line height is set equal to the 10sp font size, so the badge's height is roughly the
        // text plus 4dp of padding above and below.
        Text(
            text = label,
            color = fg,
            style = DiditTypography.smallCaption.copy(
                fontSize = 10.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 10.sp,
            ),
        )
    }
}

/**
 * Whole values drop the decimal part: 25.0 gives "25". Others use Double.toString: 12.5 gives
 * "12.5".
 */
private fun formatOwnership(value: Double): String =
    if (value % 1.0 == 0.0) value.toInt().toString() else value.toString()

/** Four values of a status badge (label, text, fill and border colours), destructured by StatusBadge. */
private data class Quad<A, B, C, D>(val first: A, val second: B, val third: C, val fourth: D)
