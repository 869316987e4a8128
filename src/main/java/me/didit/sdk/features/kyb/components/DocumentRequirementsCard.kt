/*
 * Renders a rounded, bordered card that lists the fields a KYB document must match, one row per
 * field with a check icon beside a label and an optional value. Each field key is turned into text
 * through the private label map. Keys not in the map fall back to a readable form of the key
 * itself. Colors come from ThemeManager, and a trailing spacer separates the card from whatever
 * follows it.
 */
package me.didit.sdk.features.kyb.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import me.didit.sdk.R
import me.didit.sdk.models.kyb.KybDocumentRequirements
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Maps the field keys the card knows to localized label resources. A key missing from this map
 * still shows, using the fallback text built in the loop below.
 */
private val REQUIREMENT_FIELD_LABELS: Map<String, Int> = mapOf(
    "company_name" to R.string.kyb_documents_requirements_field_company_name,
    "company_type" to R.string.kyb_documents_requirements_field_company_type,
    "incorporation_date" to R.string.kyb_documents_requirements_field_incorporation_date,
    "location_of_registration" to R.string.kyb_documents_requirements_field_location_of_registration,
    "registered_address" to R.string.kyb_documents_requirements_field_registered_address,
    "registration_number" to R.string.kyb_documents_requirements_field_registration_number,
    "tax_number" to R.string.kyb_documents_requirements_field_tax_number,
)

/** Card listing the fields a KYB document must match; renders nothing when there are none. */
@Composable
fun DocumentRequirementsCard(
    requirements: KybDocumentRequirements?,
    modifier: Modifier = Modifier,
) {
    // A null requirements object and a null mustMatch list both become an empty list, so both are
    // handled the same way as having no fields.
    val fields = requirements?.mustMatch.orEmpty()
    // Returning before the Column means the trailing spacer is skipped as well, so an empty card
    // takes up no space.
    if (fields.isEmpty()) return

    Column(modifier = modifier.fillMaxWidth()) {
        // The same 16.dp rounded shape is used for both the clip and the border, so the border
        // follows the clipped corners.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(ThemeManager.surface2.copy(alpha = 0.3f))
                .border(
                    1.dp,
                    ThemeManager.pillText.copy(alpha = 0.15f),
                    RoundedCornerShape(16.dp),
                )
                .padding(16.dp),
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(
                    text = stringResource(R.string.kyb_documents_requirements_title),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = ThemeManager.primary,
                )
                // Rows appear in the order of the mustMatch list, and duplicate entries render as
                // duplicate rows.
                for (field in fields) {
                    val labelRes = REQUIREMENT_FIELD_LABELS[field.field]
                    // If the key has no mapped label, underscores become spaces and the first
                    // letter is capitalized. For example, "trade_name" becomes "Trade name".
                    val label = labelRes?.let { stringResource(it) }
                        ?: field.field.replace('_', ' ').replaceFirstChar { it.uppercase() }
                    val styled = buildAnnotatedString {
                        withStyle(
                            SpanStyle(
                                color = ThemeManager.secondary.copy(alpha = 0.7f),
                            ),
                        ) {
                            append(label)
                        }
                        // The dash and value are appended only when the value is neither null nor
                        // empty, so a bare label row has no trailing separator.
                        if (!field.value.isNullOrEmpty()) {
                            withStyle(
                                SpanStyle(
                                    color = ThemeManager.primary,
                                    fontWeight = FontWeight.SemiBold,
                                ),
                            ) {
                                append(" — ${field.value}")
                            }
                        }
                    }
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The icon has a null content description, so it is treated as decorative
                        // and only the text carries the meaning.
                        Icon(
                            imageVector = Icons.Filled.Check,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = ThemeManager.button1,
                        )
                        // The weight lets the text take the width left after the icon and wrap
                        // within it, instead of pushing past the card edge.
                        Text(
                            text = styled,
                            fontSize = 13.sp,
                            modifier = Modifier.weight(1f),
                            lineHeight = 18.sp,
                        )
                    }
                }
            }
        }
        Spacer(modifier = Modifier.height(DiditDimensions.spacingXL))
    }
}
