/*
 * Draws the common frame around every wallet-ownership screen: a top navigation row, a scrolling
 * body and a fixed footer, all driven by one WalletOwnershipChrome value. The scaffold reads the
 * chrome's nullable fields to decide what appears: the back and close icons, the progress bar, the
 * wallet address card and parts of the header. Each screen passes its own body through the content
 * slot and its action through primaryButton. The private Header helper uses the chrome's isEntry
 * flag to switch between a centered, logo-led layout and a start-aligned one.
 */
package me.didit.sdk.walletownership.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.didit.sdk.ui.components.AppLogo
import me.didit.sdk.ui.components.ButtonSeparator
import me.didit.sdk.ui.components.HorizontalProgressBar
import me.didit.sdk.ui.components.PoweredByView
import me.didit.sdk.ui.components.ScreenContainer
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Shared wallet-ownership chrome: optional back/close buttons, optional
 * progress bar, header, optional wallet address card, and a footer column
 * below the scrollable content.
 *
 * The generic [content] is rendered between the header and the footer
 * — every screen supplies its own body via this slot; [primaryButton] fills the
 * footer and [headerTrailing] ends the header.
 */
@Composable
internal fun WalletOwnershipScaffold(
    chrome: WalletOwnershipChrome,
    primaryButton: @Composable ColumnScope.() -> Unit = {},
    headerTrailing: (@Composable () -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    // ThemeManager is used directly as the colour source for the icon tints here and for the text
    // colours in Header.
    val theme = ThemeManager

    // The weight(1f) modifiers on the middle Box and on the scrolling Column need the weight scope
    // this lambda provides; the scrolling Column then takes the leftover height so the footer
    // stays below it.
    ScreenContainer {
        // ── Navigation row (top) ─────────────────────────────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = DiditDimensions.spacingLG,
                    top = DiditDimensions.spacingMD,
                    end = DiditDimensions.spacingLG
                )
                .height(36.dp),
            horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingLG),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Back button (leading).
            Box(
                modifier = Modifier.size(24.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                // The 24dp Box is drawn even when onBack is null, so the progress bar and close
                // slot keep the same positions on every screen.
                if (chrome.onBack != null) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = null,
                        tint = theme.primary,
                        modifier = Modifier
                            .size(24.dp)
                            .clickable(onClick = { chrome.onBack() })
                    )
                }
            }
            // Progress bar (optional, takes remaining space).
            val cur = chrome.progressCurrent
            val tot = chrome.progressTotal
            // The bar needs both values; if either one is null, the row falls through to an empty
            // spacer instead.
            if (cur != null && tot != null) {
                Box(modifier = Modifier.weight(1f)) {
                    HorizontalProgressBar(current = cur, total = tot)
                }
            } else {
                // This empty weighted Box fills the middle, so the close slot stays at the
                // trailing edge when there is no progress bar.
                Box(modifier = Modifier.weight(1f))
            }
            // Close (trailing).
            Box(
                modifier = Modifier.size(24.dp),
                contentAlignment = Alignment.CenterEnd
            ) {
                // The 20dp close icon sits end-aligned inside a 24dp box, matching the back slot's
                // width so both ends of the row stay balanced.
                if (chrome.onClose != null) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = null,
                        tint = theme.primary,
                        modifier = Modifier
                            .size(20.dp)
                            .clickable(onClick = { chrome.onClose() })
                    )
                }
            }
        }

        // ── Scrollable content ───────────────────────────────────────────
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(
                    start = DiditDimensions.spacingLG,
                    top = DiditDimensions.spacingMD,
                    end = DiditDimensions.spacingLG
                ),
            verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD)
        ) {
            // Header.
            Header(chrome = chrome, trailing = headerTrailing)

            // Wallet address card (when supplied by the screen).
            if (chrome.walletAddress != null && chrome.chain != null) {
                // The card needs both an address and a chain; if only one of them is set, no card
                // is shown at all.
                WalletAddressCard(
                    address = chrome.walletAddress,
                    chain = chrome.chain,
                    addressLabel = chrome.addressLabel
                )
            }

            // The screen body comes after the header and card inside the same scroll container, so
            // all three scroll together.
            content()
        }

        // ── Footer ───────────────────────────────────────────────────────
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = DiditDimensions.spacingLG,
                    end = DiditDimensions.spacingLG,
                    bottom = DiditDimensions.spacingLG
                ),
            verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The footer sits outside the scroll container and is always visible; it shows the
            // separator, then the button slot, then the powered-by line.
            ButtonSeparator()
            // When primaryButton is left at its empty default, the separator and powered-by line
            // still render.
            primaryButton()
            PoweredByView()
        }
    }
}

/**
 * Draws the title, optional subtitle, optional VASP line and optional trailing slot in one column
 * spaced by spacingSM. When isEntry is true, everything is centered and the logo goes first;
 * otherwise, everything is start-aligned and there is no logo.
 */
@Composable
private fun ColumnScope.Header(chrome: WalletOwnershipChrome, trailing: (@Composable () -> Unit)?) {
    val theme = ThemeManager
    val title = chrome.title
    val subtitle = chrome.subtitle
    val centered = chrome.isEntry
    val alignment: Alignment.Horizontal = if (centered) Alignment.CenterHorizontally else Alignment.Start
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = alignment,
        verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM)
    ) {
        if (centered) {
            AppLogo()
        }
        // The entry layout uses 22sp centered text, while other screens use 24sp with no explicit
        // alignment. For example, isEntry=false gives a 24sp start-aligned title.
        androidx.compose.material.Text(
            text = title,
            color = theme.primary,
            fontSize = if (centered) 22.sp else 24.sp,
            textAlign = if (centered) TextAlign.Center else null,
            fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
        )
        if (subtitle != null) {
            androidx.compose.material.Text(
                text = subtitle,
                color = theme.secondary,
                fontSize = 15.sp,
                textAlign = if (centered) TextAlign.Center else null
            )
        }
        val vaspLine = chrome.vaspLine
        // The VASP line is shown only on the entry layout; on other screens, a non-null vaspLine
        // is ignored.
        if (centered && vaspLine != null) {
            androidx.compose.material.Text(
                text = vaspLine,
                color = theme.secondary,
                fontSize = 15.sp,
                textAlign = TextAlign.Center
            )
        }
        // The trailing composable comes last, so it takes the same alignment and spacing as the
        // text above it.
        trailing?.invoke()
    }
}
