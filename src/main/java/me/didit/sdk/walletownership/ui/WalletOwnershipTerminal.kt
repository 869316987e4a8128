/*
 * Draws the end-state screens of the wallet ownership flow: success, expired and failure. Each
 * public composable picks an icon resource, a tint, a title and a message, then hands them to one
 * private scaffold. The scaffold lays out the logo, a centered status block and a bottom footer.
 * The caller supplies the footer buttons as a lambda, and the scaffold appends the powered-by mark
 * after them. Callbacks go straight to the buttons, and no state is kept in this file.
 */
package me.didit.sdk.walletownership.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.didit.sdk.R
import me.didit.sdk.ui.components.AppLogo
import me.didit.sdk.ui.components.PoweredByView
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.components.ScreenContainer
import me.didit.sdk.ui.components.SecondaryButton
import me.didit.sdk.ui.theme.DiditColors
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Shared layout for every terminal screen; the footer lambda is the only slot for actions, and
 * everything else is fixed here so the three screens stay visually identical apart from their
 * inputs.
 */
@Composable
private fun TerminalScaffold(
    iconRes: Int,
    tint: Color,
    title: String,
    message: String,
    footer: @Composable () -> Unit,
) {
    ScreenContainer {
        AppLogo(
            modifier = Modifier.align(Alignment.CenterHorizontally).padding(top = DiditDimensions.spacingXL),
            height = DiditDimensions.logoHeightLarge,
        )
        // This spacer and the one below both take weight 1f, so they split the leftover height
        // equally and the status block sits midway between the logo and the footer; dropping
        // either one pushes the block toward that side.
        Spacer(Modifier.weight(1f))
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = DiditDimensions.spacingLG),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingXL),
        ) {
            // Status icon drawn centered inside the scan frame, both tinted
            Box(contentAlignment = Alignment.Center) {
                // The frame is drawn first at 100dp and the icon second at 50dp, so the icon lands
                // on top, centered, at half the frame's width; both get the same tint, so one
                // color sets the whole status graphic.
                Image(
                    painter = painterResource(R.drawable.ic_scan_frame),
                    contentDescription = null,
                    modifier = Modifier.size(100.dp),
                    colorFilter = ColorFilter.tint(tint),
                )
                Image(
                    painter = painterResource(iconRes),
                    contentDescription = null,
                    modifier = Modifier.size(50.dp),
                    colorFilter = ColorFilter.tint(tint),
                )
            }
            Text(
                text = title,
                color = ThemeManager.primary,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            Text(
                text = message,
                color = ThemeManager.secondary,
                fontSize = 15.sp,
                textAlign = TextAlign.Center,
            )
        }
        Spacer(Modifier.weight(1f))
        Column(
            modifier = Modifier.fillMaxWidth()
                .padding(horizontal = DiditDimensions.spacingLG)
                .padding(bottom = DiditDimensions.spacingLG),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
        ) {
            // The caller's buttons run before PoweredByView, so actions always sit above the mark,
            // spaced by spacingMD.
            footer()
            PoweredByView()
        }
    }
}

@Composable
fun WalletOwnershipCompletionScreen(hasCallback: Boolean, onContinue: () -> Unit) {
    // When hasCallback is true the body reads as the redirecting text, and when false it reads as
    // the plain success description; the title, icon and Continue button are the same in both
    // cases.
    TerminalScaffold(
        iconRes = R.drawable.ic_check,
        tint = DiditColors.success,
        title = stringResource(R.string.wallet_ownership_success_title),
        message = stringResource(
            if (hasCallback) R.string.wallet_ownership_success_redirecting
            else R.string.wallet_ownership_success_description
        ),
    ) {
        PrimaryButton(
            text = stringResource(R.string.wallet_ownership_success_continue),
            onClick = onContinue,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

@Composable
fun WalletOwnershipExpiredScreen() {
    // The empty footer lambda leaves only PoweredByView at the bottom, so this screen offers the
    // user no action.
    TerminalScaffold(
        iconRes = R.drawable.ic_close,
        tint = DiditColors.error,
        title = stringResource(R.string.wallet_ownership_expired_title),
        message = stringResource(R.string.wallet_ownership_expired_description),
        footer = {},
    )
}

@Composable
fun WalletOwnershipFailureScreen(message: String, onRetry: () -> Unit) {
    // The title comes from a fixed string resource, while the caller's message fills the body, so
    // the specific error text shows under a generic heading.
    TerminalScaffold(
        iconRes = R.drawable.ic_close,
        tint = DiditColors.error,
        title = stringResource(R.string.wallet_ownership_error_description),
        message = message,
    ) {
        SecondaryButton(
            text = stringResource(R.string.wallet_ownership_error_retry),
            onClick = onRetry,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
