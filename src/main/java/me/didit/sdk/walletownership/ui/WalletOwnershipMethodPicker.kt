/*
 * Renders the proof methods passed in as a vertical list of tappable rows, each with an icon tile,
 * a localized name and description, and a trailing arrow. Each row gets its content from three
 * exhaustive `when` lookups keyed on the method, so every new WalletProofMethod entry needs a
 * branch in all three before this compiles. The picker keeps no state of its own and reports a
 * choice only through the callback.
 */
package me.didit.sdk.walletownership.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material.icons.outlined.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.didit.sdk.R
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.ThemeManager
import me.didit.sdk.walletownership.WalletProofMethod

/**
 * Lists the given proof methods as bordered, clickable rows; tapping a row calls [onSelect] with its method.
 */
@Composable
internal fun ColumnScope.WalletOwnershipMethodPicker(
    methods: List<WalletProofMethod>,
    onSelect: (WalletProofMethod) -> Unit,
) {
    // The title is emitted once, above the rows, so an empty methods list still shows the title
    // with no rows under it.
    WalletOwnershipEyebrow(stringResource(R.string.wallet_ownership_picker_title), Modifier.fillMaxWidth())

    // Rows follow list order without keys, so a method listed twice gives two rows that both
    // report the same value. In each row's modifier chain, clickable comes before padding, so the
    // tap target covers the whole bordered box including its 14dp inset.
    methods.forEach { method ->
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, ThemeManager.surface1.copy(alpha = 0.3f), RoundedCornerShape(6.dp))
                .clickable { onSelect(method) }
                .padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 36dp tile around a 20dp icon leaves an 8dp margin on each side, from (36 - 20) /
            // 2.
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .background(ThemeManager.surface2, RoundedCornerShape(6.dp)),
                contentAlignment = Alignment.Center,
            ) {
                // A null content description marks the icon as decorative, so screen readers rely
                // on the name text beside it.
                Icon(
                    imageVector = methodIcon(method),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = ThemeManager.primary,
                )
            }

            // Weight 1 gives the text column all the width the icon tile and arrow leave over,
            // which pins the arrow to the trailing edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = methodName(method),
                    color = ThemeManager.primary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium,
                )
                Text(
                    text = methodDescription(method),
                    color = ThemeManager.secondary,
                    fontSize = 12.sp,
                )
            }

            // This arrow is the same for every method and is also left without a content
            // description.
            Icon(
                imageVector = Icons.Filled.KeyboardArrowRight,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = ThemeManager.secondary,
            )
        }
    }
}

/**
 * This lookup is composable only because stringResource must run during composition. It is
 * internal, unlike the other two lookups, so other screens in the module can show the same method
 * label.
 */
@Composable
internal fun methodName(method: WalletProofMethod): String = when (method) {
    WalletProofMethod.MESSAGE_SIGNING -> stringResource(R.string.wallet_ownership_method_message_signing_name)
    WalletProofMethod.SATOSHI_TEST -> stringResource(R.string.wallet_ownership_method_satoshi_name)
    WalletProofMethod.SCREENSHOT -> stringResource(R.string.wallet_ownership_method_screenshot_name)
    WalletProofMethod.SELF_DECLARATION -> stringResource(R.string.wallet_ownership_method_self_declaration_name)
}

/**
 * This is the secondary line of each row, resolved from string resources during composition in the
 * same way as the name.
 */
@Composable
private fun methodDescription(method: WalletProofMethod): String = when (method) {
    WalletProofMethod.MESSAGE_SIGNING ->
        stringResource(R.string.wallet_ownership_method_message_signing_desc)
    WalletProofMethod.SATOSHI_TEST ->
        stringResource(R.string.wallet_ownership_method_satoshi_desc)
    WalletProofMethod.SCREENSHOT ->
        stringResource(R.string.wallet_ownership_method_screenshot_desc)
    WalletProofMethod.SELF_DECLARATION ->
        stringResource(R.string.wallet_ownership_method_self_declaration_desc)
}

/**
 * This lookup is not composable because it returns only fixed Material icon vectors and reads no
 * resources, so it can be called outside composition.
 */
private fun methodIcon(method: WalletProofMethod): ImageVector = when (method) {
    WalletProofMethod.MESSAGE_SIGNING ->
        Icons.Outlined.Edit
    WalletProofMethod.SATOSHI_TEST ->
        Icons.Outlined.Send
    WalletProofMethod.SCREENSHOT ->
        Icons.Outlined.Phone
    WalletProofMethod.SELF_DECLARATION ->
        Icons.Outlined.CheckCircle
}
