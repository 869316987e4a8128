/*
 * Shows what the user has already picked as a small labelled badge: an uppercase caption above a
 * rounded, shaded pill holding a 24dp icon and a title. The three public composables cover a
 * country, an identity document type and a proof-of-address document type. Each turns its model
 * into a label, a title and an icon, then hands them to the private SelectedInfoBadge for layout.
 * Colours, radius, spacing and typography all come from ThemeManager, DiditDimensions and
 * DiditTypography.
 */
package me.didit.sdk.features.document.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.shape.RoundedCornerShape
import me.didit.sdk.R
import me.didit.sdk.models.Country
import me.didit.sdk.models.DocumentType
import me.didit.sdk.models.session.POADocumentType
import me.didit.sdk.ui.components.RemoteFlagView
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Badge showing the selected country
 */
@Composable
fun SelectedCountryBadge(
    country: Country,
    modifier: Modifier = Modifier
) {
    // The title is the country's name string as given, with no resource lookup; the flag is loaded
    // from the country code.
    SelectedInfoBadge(
        label = stringResource(R.string.document_country_label),
        title = country.name,
        icon = {
            RemoteFlagView(countryCode = country.code, modifier = Modifier.size(24.dp))
        },
        modifier = modifier
    )
}

/**
 * Badge showing the selected document type
 */
@Composable
fun SelectedDocumentBadge(
    documentType: DocumentType,
    countryCode: String? = null,
    modifier: Modifier = Modifier
) {
    // Title and icon both come from resource ids on the DocumentType; the icon uses the pillText
    // tint so it matches the title colour.
    SelectedInfoBadge(
        label = stringResource(R.string.document_type_label),
        title = stringResource(documentType.stringResId),
        icon = {
            Icon(
                painter = painterResource(documentType.getIconResId()),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = ThemeManager.pillText
            )
        },
        modifier = modifier
    )
}

/**
 * Shared layout for all three badges: a caption line, a spacer, then the pill row, with the icon
 * supplied as a composable slot.
 */
@Composable
private fun SelectedInfoBadge(
    label: String,
    title: String,
    icon: @Composable () -> Unit,
    modifier: Modifier = Modifier
) {
    // The column fills whatever height the caller allows, and the pill below uses weight to share
    // that height.
    Column(modifier = modifier.fillMaxHeight()) {
        Text(
            text = label.uppercase(),
            color = ThemeManager.surface1,
            style = DiditTypography.smallCaption
        )
        Spacer(modifier = Modifier.height(DiditDimensions.spacingXS))
        // weight(1f, fill = false) caps the pill at the height left after the caption and spacer
        // without stretching it. Clip comes before background so the shading follows the rounded
        // corners, and padding comes after so the padded area is shaded too.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f, fill = false)
                .clip(RoundedCornerShape(ThemeManager.radiusButton))
                .background(ThemeManager.surface2)
                .padding(
                    horizontal = DiditDimensions.spacingLG,
                    vertical = DiditDimensions.spacingMD
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            icon()
            Spacer(modifier = Modifier.size(DiditDimensions.spacingMD))
            // weight(1f, fill = false) limits the title to the width left after the icon and
            // spacer, so long titles cannot push the icon out.
            Text(
                text = title,
                color = ThemeManager.pillText,
                style = DiditTypography.bodyMedium,
                modifier = Modifier.weight(1f, fill = false)
            )
        }
    }
}

/**
 * Compact row showing the selected POA document type.
 */
@Composable
fun SelectedPoaDocumentBadge(
    documentType: POADocumentType,
    modifier: Modifier = Modifier
) {
    // Same layout and label as the identity document badge, but the title and icon come from
    // POADocumentType's own resource properties.
    SelectedInfoBadge(
        label = stringResource(R.string.document_type_label),
        title = stringResource(documentType.displayNameResId),
        icon = {
            Icon(
                painter = painterResource(documentType.iconResId),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = ThemeManager.pillText
            )
        },
        modifier = modifier
    )
}
