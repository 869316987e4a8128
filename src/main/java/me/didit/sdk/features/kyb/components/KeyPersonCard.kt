/*
 * Renders one key person as a card with a themed surface and rounded corners. Its left column
 * shows a name, a details line and an optional ownership figure. Its right side shows a KYB or KYC
 * badge and a remove icon. The card derives everything it shows from the person's fields,
 * branching mainly on whether the entity type is "company". It keeps no state of its own. Editing
 * and removal are passed back through the two callbacks, with the name row and the close icon
 * acting as separate tap targets.
 */
package me.didit.sdk.features.kyb.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.didit.sdk.models.kyb.KybKeyPersonInput
import me.didit.sdk.ui.components.RemoteFlagView
import me.didit.sdk.ui.theme.ThemeManager
import kotlin.math.round

/**
 * Card presenting a single key person.
 *
 * The edit action is attached to the tappable name area, while the remove
 * action lives on a dedicated trailing element.
 *
 * @param person The [KybKeyPersonInput] currently held in the form.
 * @param onEdit Invoked when the user taps the name area to edit the person.
 * @param onRemove Invoked when the user taps the dismiss (X) icon.
 * @param invalid Highlights the error border when the entry fails validation.
 */
@Composable
fun KeyPersonCard(
    person: KybKeyPersonInput,
    onEdit: () -> Unit,
    onRemove: () -> Unit,
    invalid: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // Only the exact lowercase string "company" counts as a company, so any other value, including
    // null, is treated as a natural person.
    val isCompany = person.entityType == "company"
    // The branches are checked in order. A company with a blank company name falls through to the
    // person-name branches.
    val displayName = when {
        isCompany && !person.companyName.isNullOrBlank() -> person.companyName
        !person.fullName.isNullOrBlank() -> person.fullName
        // The "Untitled" label is used only when both name parts are null or blank.
        person.firstName.isNullOrBlank() && person.lastName.isNullOrBlank() -> "Untitled"
        else -> listOfNotNull(person.firstName, person.lastName)
            .joinToString(" ")
            .trim()
    }

    // Theme-derived accents.
    val textPrimary = ThemeManager.pillText
    // Secondary text and icons use the primary pill colour at 60% opacity.
    val textSecondary = textPrimary.copy(alpha = 0.6f)
    val surface = ThemeManager.surface2
    // A transparent border still takes up the same 1dp width, so switching between valid and
    // invalid does not change the card's size.
    val errorBorder = if (invalid) Color(0xFFE53E3E) else Color.Transparent

    // The same shape is used for the clip and the border, so the background and the error outline
    // follow the same rounded corners.
    val shape = RoundedCornerShape(ThemeManager.radiusButton)

    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(surface)
            .border(width = 1.dp, color = errorBorder, shape = shape)
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Details column expands to fill available space.
        Column(
            modifier = Modifier.weight(1f),
        ) {
            // ── Header: tappable name (edit) ──
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onEdit),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Long names are cut to a single line so the edit icon stays in the row.
                Text(
                    text = displayName ?: "Untitled",
                    modifier = Modifier.weight(1f),
                    color = textPrimary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = (-0.78).sp,
                    maxLines = 1,
                )
                Icon(
                    imageVector = Icons.Default.Edit,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = textSecondary,
                )
            }
            Spacer(modifier = Modifier.height(4.dp))
            // Companies always show a fixed label, whatever their role field holds.
            val roleLabel = if (isCompany) {
                "Corporate shareholder"
            } else {
                person.role?.let {
                    // Only the first character is uppercased and underscores become spaces. For
                    // example, "legal_representative" becomes "Legal representative". A null role
                    // gives an empty label.
                    it.replaceFirstChar { c -> c.uppercase() }.replace('_', ' ')
                }.orEmpty()
            }
            // Position, role and nationality share one line.
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A non-blank position is followed by a separator when a role label comes next.
                person.position?.takeIf { it.isNotBlank() }?.let { pos ->
                    Text(pos, color = textSecondary, fontSize = 12.sp, maxLines = 1)
                    // The dot separator is drawn only when a role label follows the position, so a
                    // position alone has no trailing dot.
                    if (roleLabel.isNotBlank()) {
                        Text("·", color = textSecondary, fontSize = 12.sp)
                    }
                }
                if (roleLabel.isNotBlank()) {
                    Text(roleLabel, color = textSecondary, fontSize = 12.sp, maxLines = 1)
                }
                // A non-blank nationality adds a dot, then a flag, then the code in upper case.
                // For example, "es" loads the flag for "es" and displays "ES".
                person.nationality?.takeIf { it.isNotBlank() }?.let { nat ->
                    Text("·", color = textSecondary, fontSize = 12.sp)
                    RemoteFlagView(countryCode = nat.lowercase(), size = 14.dp)
                    Text(
                        text = nat.uppercase(),
                        color = textSecondary,
                        fontSize = 12.sp,
                        maxLines = 1,
                    )
                }
            }
            // Zero, negative and null percentages hide the ownership line together with its
            // spacer.
            person.ownershipPercent?.takeIf { it > 0 }?.let { pct ->
                Spacer(modifier = Modifier.height(4.dp))
                // The value is rounded to the nearest whole number. For example, 24.6 shows as
                // "25% · Ownership". kotlin.math.round sends exact halves to the even neighbour,
                // so 12.5 shows as 12.
                Text(
                    text = "${round(pct).toInt()}% · Ownership",
                    color = textSecondary,
                    fontSize = 12.sp,
                )
            }
        }

        // ── Trailing: KYC/KYB badge + dismiss icon (remove) ──
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // RoundedCornerShape(50) means 50 percent corners, which makes a pill. Companies get a
            // fixed purple badge, and people get the theme's button colour on a light blue fill.
            Text(
                text = if (isCompany) "KYB" else "KYC",
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .background(if (isCompany) Color(0xFFEFE4FD) else Color(0xFFE9EFFE))
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                color = if (isCompany) Color(0xFF7F2BD8) else ThemeManager.button1,
                fontSize = 10.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 10.sp,
            )
            // Dismiss icon — distinct tap target from the name.
            Box(
                modifier = Modifier
                    .size(24.dp)
                    .clip(CircleShape)
                    .clickable(onClick = onRemove),
                contentAlignment = Alignment.Center,
            ) {
                // The icon sits in a 24dp circular clickable box, which gives a larger tap area
                // than the 16dp glyph.
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = textSecondary,
                )
            }
        }
    }
}
