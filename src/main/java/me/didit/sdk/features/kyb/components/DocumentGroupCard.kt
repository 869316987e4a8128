/*
 * Draws one card in a business-verification document checklist, with a round badge, the group
 * title, a status pill and a line naming the accepted document kinds. The group key selects a
 * fixed list of subtype keys. The optional config filters that list, and each remaining key
 * becomes a localized name, using KybCountryDocumentNames when it returns a resource and the
 * generic label otherwise. GroupState drives the colours, the badge content and the pill text, and
 * locked cards are faded. getDocumentGroupLabel gives English titles for group keys and
 * title-cases any key it does not know.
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.didit.sdk.R
import me.didit.sdk.models.kyb.KybDocSubtypeConfigRaw
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Group keys map to subtype keys, and each list's order is the order the names appear on the card.
 * Lookups use the upper-cased group key, so keys here must stay upper case. A group missing from
 * this map shows no accepted-documents line.
 */
private val KYB_SUBTYPES_BY_GROUP: Map<String, List<String>> = mapOf(
    "LEGAL_PRESENCE" to listOf(
        "CERTIFICATE_OF_INCORPORATION",
        "CERTIFICATE_OF_GOOD_STANDING",
        "CERTIFICATE_OF_INCUMBENCY",
        "REGISTRY_EXCERPT",
        "BUSINESS_LICENSE",
        "TAX_REGISTRATION"
    ),
    "COMPANY_DETAILS" to listOf(
        "CONFIRMATION_STATEMENT",
        "ANNUAL_RETURN",
        "STATEMENT_OF_INFORMATION"
    ),
    "OWNERSHIP_STRUCTURE" to listOf(
        "SHAREHOLDER_REGISTRY",
        "MEMORANDUM_OF_ASSOCIATION",
        "ARTICLES_OF_ASSOCIATION"
    ),
    "REPRESENTATIVES_AUTHORIZATION" to listOf(
        "DIRECTOR_REGISTRY",
        "POWER_OF_ATTORNEY",
        "TRUST_AGREEMENT"
    ),
    "OTHER" to listOf("UNKNOWN")
)

/**
 * Generic label resource for each subtype key, used when no country-specific resource is found. A
 * key with neither resource is dropped from the card by mapNotNull instead of being shown raw.
 */
private val SUBTYPE_LABELS: Map<String, Int> = mapOf(
    "CERTIFICATE_OF_INCORPORATION" to R.string.kyb_subtype_certificate_of_incorporation,
    "CERTIFICATE_OF_GOOD_STANDING" to R.string.kyb_subtype_certificate_of_good_standing,
    "CERTIFICATE_OF_INCUMBENCY" to R.string.kyb_subtype_certificate_of_incumbency,
    "REGISTRY_EXCERPT" to R.string.kyb_subtype_registry_excerpt,
    "BUSINESS_LICENSE" to R.string.kyb_subtype_business_license,
    "TAX_REGISTRATION" to R.string.kyb_subtype_tax_registration,
    "CONFIRMATION_STATEMENT" to R.string.kyb_subtype_confirmation_statement,
    "ANNUAL_RETURN" to R.string.kyb_subtype_annual_return,
    "STATEMENT_OF_INFORMATION" to R.string.kyb_subtype_statement_of_information,
    "SHAREHOLDER_REGISTRY" to R.string.kyb_subtype_shareholder_registry,
    "MEMORANDUM_OF_ASSOCIATION" to R.string.kyb_subtype_memorandum_of_association,
    "ARTICLES_OF_ASSOCIATION" to R.string.kyb_subtype_articles_of_association,
    "DIRECTOR_REGISTRY" to R.string.kyb_subtype_director_registry,
    "POWER_OF_ATTORNEY" to R.string.kyb_subtype_power_of_attorney,
    "TRUST_AGREEMENT" to R.string.kyb_subtype_trust_agreement,
    "UNKNOWN" to R.string.kyb_subtype_unknown
)

/**
 * index is zero-based and only shown, as index + 1, while the card is ACTIVE. A null subtypeConfig
 * leaves every subtype of the group visible, and companyCountryCode is passed through unchanged to
 * the country-specific name lookup.
 */
@Composable
fun DocumentGroupCard(
    groupLabel: String,
    groupKey: String,
    subtypeConfig: Map<String, KybDocSubtypeConfigRaw>?,
    index: Int,
    state: GroupState,
    modifier: Modifier = Modifier,
    companyCountryCode: String? = null
) {
    // Border opacity falls from ACTIVE to COMPLETED to LOCKED, so the group that needs action has
    // the strongest outline.
    val borderColor = when (state) {
        GroupState.ACTIVE -> ThemeManager.pillText.copy(alpha = 0.4f)
        GroupState.COMPLETED -> ThemeManager.pillText.copy(alpha = 0.15f)
        GroupState.LOCKED -> ThemeManager.pillText.copy(alpha = 0.1f)
    }
    // Applied to the whole card, this fade combines with the colours' own alpha. A locked lock
    // icon tinted at 0.4 ends up near 0.24 effective opacity.
    val alpha = if (state == GroupState.LOCKED) 0.6f else 1f

    // Upper-casing lets a key like "legal_presence" match "LEGAL_PRESENCE". An unknown key gives
    // an empty list.
    val allSubtypes = KYB_SUBTYPES_BY_GROUP[groupKey.uppercase()] ?: emptyList()
    // Subtypes explicitly disabled in the config are hidden; missing entries count as enabled
    val subtypes = allSubtypes.filter { subtypeConfig?.get(it)?.enabled != false }

    // The border uses the same rounded shape as the clip so the stroke follows the corners.
    // Padding comes after the border, so content sits 16dp inside the stroke.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .alpha(alpha)
            .clip(RoundedCornerShape(16.dp))
            .border(1.dp, borderColor, RoundedCornerShape(16.dp))
            .padding(16.dp)
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // A completed badge takes the button colour, which is why its check icon is tinted
            // with buttonText1 rather than pillText.
            val circleBg = when (state) {
                GroupState.ACTIVE -> ThemeManager.surface2
                GroupState.COMPLETED -> ThemeManager.button1
                GroupState.LOCKED -> ThemeManager.surface2.copy(alpha = 0.5f)
            }
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .clip(CircleShape)
                    .background(circleBg),
                contentAlignment = Alignment.Center
            ) {
                // For ACTIVE, index 0 shows "1". Both icons have a null contentDescription, so
                // screen readers learn the state only from the status pill text.
                when (state) {
                    GroupState.ACTIVE -> Text(
                        text = "${index + 1}",
                        color = ThemeManager.pillText,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    GroupState.COMPLETED -> Icon(
                        imageVector = Icons.Default.Check,
                        contentDescription = null,
                        tint = ThemeManager.buttonText1,
                        modifier = Modifier.size(18.dp)
                    )
                    GroupState.LOCKED -> Icon(
                        imageVector = Icons.Default.Lock,
                        contentDescription = null,
                        tint = ThemeManager.pillText.copy(alpha = 0.4f),
                        modifier = Modifier.size(16.dp)
                    )
                }
            }

            // weight(1f) gives this column the width left after the 32dp badge and 12dp gap, so
            // long titles and name lists wrap instead of pushing past the card.
            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp),
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = groupLabel,
                        color = ThemeManager.primary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    // Pill background and text colours follow the same per-state scheme as the
                    // badge, with COMPLETED tinted from button1.
                    val statePillBg = when (state) {
                        GroupState.ACTIVE -> ThemeManager.surface2
                        GroupState.COMPLETED -> ThemeManager.button1.copy(alpha = 0.15f)
                        GroupState.LOCKED -> ThemeManager.surface2.copy(alpha = 0.4f)
                    }
                    val statePillText = when (state) {
                        GroupState.ACTIVE -> ThemeManager.pillText
                        GroupState.COMPLETED -> ThemeManager.button1
                        GroupState.LOCKED -> ThemeManager.pillText.copy(alpha = 0.5f)
                    }
                    // The pill text is the only readable sign of state, since the badge icons
                    // carry no description.
                    val stateLabel = when (state) {
                        GroupState.ACTIVE -> stringResource(R.string.kyb_documents_required_now)
                        GroupState.COMPLETED -> stringResource(R.string.kyb_documents_uploaded)
                        GroupState.LOCKED -> stringResource(R.string.kyb_documents_next)
                    }
                    // RoundedCornerShape(50) rounds each corner by 50 percent, which turns the
                    // padded label into a capsule.
                    Text(
                        text = stateLabel,
                        modifier = Modifier
                            .background(statePillBg, RoundedCornerShape(50))
                            .padding(horizontal = 8.dp, vertical = 3.dp),
                        color = statePillText,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Medium
                    )
                }

                // The whole line is skipped when nothing remains, for example for an unknown group
                // key or when the config disables every subtype of the group.
                if (subtypes.isNotEmpty()) {
                    Spacer(Modifier.height(2.dp))
                    val acceptedPrefix = stringResource(R.string.kyb_documents_accepted_any_one)
                    // Each key tries the country-specific resource first and the generic label
                    // second, then resolves it with stringResource. A key that gets neither is
                    // left out, which can leave the prefix followed by an empty list.
                    val subtypeNames = subtypes.mapNotNull { key ->
                        (KybCountryDocumentNames.subtypeRes(key, companyCountryCode) ?: SUBTYPE_LABELS[key])
                            ?.let { stringResource(it) }
                    }
                    // The text reads "<prefix>: Name1, Name2". The prefix and commas use dimmed
                    // secondary at 0.7 alpha, and the names use full secondary in medium weight so
                    // they stand out.
                    Text(
                        text = buildAnnotatedString {
                            withStyle(SpanStyle(color = ThemeManager.secondary.copy(alpha = 0.7f))) {
                                append("$acceptedPrefix: ")
                            }
                            // A separator is added only before items after the first, so a single
                            // name gets no comma and two names get exactly one.
                            subtypeNames.forEachIndexed { i, name ->
                                if (i > 0) withStyle(SpanStyle(color = ThemeManager.secondary.copy(alpha = 0.7f))) { append(", ") }
                                withStyle(SpanStyle(color = ThemeManager.secondary, fontWeight = FontWeight.Medium)) { append(name) }
                            }
                        },
                        fontSize = 13.sp,
                        lineHeight = 18.sp
                    )
                }
            }
        }
    }
}

/**
 * Known keys return fixed English strings, not string resources. Other keys have underscores
 * turned into spaces and each word's first character upper-cased while the rest stays as it is, so
 * "bank_STATEMENTS" becomes "Bank STATEMENTS". Repeated underscores leave empty words, so their
 * spaces are kept.
 */
fun getDocumentGroupLabel(group: String): String = when (group.uppercase()) {
    "LEGAL_PRESENCE" -> "Legal presence"
    "COMPANY_DETAILS" -> "Company details"
    "OWNERSHIP_STRUCTURE" -> "Ownership structure"
    "REPRESENTATIVES_AUTHORIZATION" -> "Representatives authorization"
    "OTHER" -> "Other"
    else -> group.replace('_', ' ')
        .split(' ')
        .joinToString(" ") { word ->
            word.replaceFirstChar { it.uppercase() }
        }
}
