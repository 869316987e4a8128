/*
 * Compose building blocks for the wallet-ownership screens: bordered card rows showing an address
 * or a label/value pair, each ending in a copy button, plus a chain badge and a decorative wallet
 * icon. WalletAddressCard combines ChainBadge, middleTruncate and CopyIconButton. ChainBadge
 * resolves the chain string through WalletChainFamily via chainMark and falls back to text
 * initials when no drawable matches. Colours come from ThemeManager and spacing from
 * DiditDimensions. Each CopyIconButton keeps its own copied flag, so buttons on the same screen
 * reset independently.
 */
package me.didit.sdk.walletownership.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.delay

import me.didit.sdk.R
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.ThemeManager
import me.didit.sdk.walletownership.WalletChainFamily

/**
 * Text button that copies [value] to the clipboard and shows "Copied" for a moment.
 */
@Composable
private fun CopyIconButton(value: String) {
    val clipboard = LocalClipboardManager.current
    // Remembered per button instance; this one flag drives both the label and the reset effect
    // below.
    var copied by remember { mutableStateOf(false) }
    // The effect relaunches whenever copied changes. When it turns true, the effect waits 1.5 s
    // and clears it. That change relaunches the effect, which then does nothing for false. A
    // second tap while "Copied" is showing sets the same value, so the key is unchanged and the
    // first timer keeps running rather than restarting.
    LaunchedEffect(copied) {
        if (copied) {
            delay(1500L)
            copied = false
        }
    }
    Text(
        text = if (copied) "Copied" else "Copy",
        modifier = Modifier
            .clickable {
                // Copies the full value passed in; WalletAddressCard passes the untruncated
                // address, not the shortened display text.
                clipboard.setText(AnnotatedString(value))
                copied = true
            }
            .padding(horizontal = 8.dp, vertical = 6.dp),
        color = ThemeManager.button1,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
    )
}

/**
 * Top wallet card row: `chain badge | chain · label / address (middle-truncated)
 * | Copy`. The chain logo comes from a bundled drawable. Middle-truncation keeps
 * the start + end of the address visible.
 */
@Composable
fun WalletAddressCard(
    address: String,
    chain: String,
    addressLabel: String,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = 56.dp)
            .border(1.dp, ThemeManager.surface1.copy(alpha = 0.3f), RoundedCornerShape(12.dp))
            .padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
    ) {
        ChainBadge(chain = chain)
        // weight(1f) gives the text column only the space left between the badge and the copy
        // button, so the button is never pushed out of the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "${chain.uppercase()} · $addressLabel",
                color = ThemeManager.secondary,
                fontSize = 9.sp,
                fontWeight = FontWeight.Medium,
            )
            // middleTruncate caps long addresses at 21 characters, and Ellipsis with maxLines = 1
            // still clips the result if even that is wider than the column.
            Text(
                text = middleTruncate(address),
                color = ThemeManager.primary,
                fontSize = 13.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
        CopyIconButton(value = address)
    }
}

/**
 * Small uppercase eyebrow label.
 */
@Composable
fun WalletOwnershipEyebrow(
    text: String,
    modifier: Modifier = Modifier,
) {
    Text(
        text = text.uppercase(),
        modifier = modifier,
        color = ThemeManager.secondary,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 1.5.sp,
    )
}

/**
 * Generic LABEL/VALUE card row.
 */
@Composable
fun WalletOwnershipValueCard(
    label: String,
    value: String,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = 48.dp)
            .border(1.dp, ThemeManager.surface1.copy(alpha = 0.3f), RoundedCornerShape(12.dp))
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM),
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = label.uppercase(),
                color = ThemeManager.secondary,
                fontSize = 9.sp,
                fontWeight = FontWeight.Medium,
            )
            // Unlike the address card, this value is neither truncated nor limited to one line, so
            // long values wrap.
            Text(
                text = value,
                color = ThemeManager.primary,
                fontSize = 13.sp,
            )
        }
        CopyIconButton(value = value)
    }
}

/** Maps a chain id to the bundled chain-mark drawable (`ic_chain_*`).
 *  Null for an unsupported chain → the caller shows the uppercase-initials
 *  fallback. */
private fun chainMark(chain: String): Int? =
    when (WalletChainFamily.resolve(chain)) {
        // Every chain that resolves to the EVM family shares the Ethereum mark.
        WalletChainFamily.EVM -> R.drawable.ic_chain_ethereum
        WalletChainFamily.BITCOIN -> R.drawable.ic_chain_bitcoin
        WalletChainFamily.SOLANA -> R.drawable.ic_chain_solana
        WalletChainFamily.TRON -> R.drawable.ic_chain_tron
        // resolve returns null for chains it does not recognise, and that null passes straight
        // through to ChainBadge's text fallback.
        null -> null
    }

/**
 * Round chain logo, or the chain's first three letters uppercased when no logo is bundled.
 */
@Composable
fun ChainBadge(chain: String, size: Dp = 32.dp) {
    // When the lookup returns a drawable it is drawn as an image; otherwise initials are drawn on
    // a surface2 circle of the same size.
    val mark = chainMark(chain)
    if (mark != null) {
        // A null contentDescription marks the logo as decorative for accessibility services.
        Image(
            painter = painterResource(mark),
            contentDescription = null,
            modifier = Modifier
                .size(size)
                .clip(CircleShape),
        )
    } else {
        Box(
            modifier = Modifier
                .size(size)
                .background(ThemeManager.surface2, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = chain.take(3).uppercase(),
                color = ThemeManager.secondary,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/** Decorative wallet mark that ends the entry header. */
@Composable
internal fun WalletDecoratedIcon() {
    Box(
        modifier = Modifier
            .size(56.dp)
            .background(ThemeManager.surface2, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // A 28 dp icon centred in a 56 dp circle fills half its width.
        Icon(
            imageVector = Icons.Outlined.AccountBalanceWallet,
            contentDescription = null,
            tint = ThemeManager.button1,
            modifier = Modifier.size(28.dp),
        )
    }
}

/** Shortens a long address to its first 12 and last 8 characters joined by an ellipsis. */
private fun middleTruncate(address: String): String {
    // Strings of 24 characters or fewer are returned unchanged, since truncating them would save
    // at most three characters.
    if (address.length <= 24) {
        return address
    }
    return address.take(12) + "\u2026" + address.takeLast(8)
}
