/*
 * Shows the final result of a verification session, chosen from a SessionStatus, with a single
 * button that hands control back to the caller. VerificationDoneScreen stacks a logo, a weighted
 * box that centres StatusIndicator in the leftover height, and BottomSection. StatusIndicator
 * chooses its title and description text through its own `when`, and its icon through the private
 * resultIconVariant extension. These two mappings are separate, so IN_REVIEW, for example, gets
 * the pending texts together with the REVIEW icon. onDone runs only when the continue button is
 * tapped.
 */
package me.didit.sdk.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import me.didit.sdk.R
import me.didit.sdk.models.SessionStatus
import me.didit.sdk.ui.components.AppLogo
import me.didit.sdk.ui.components.ButtonSeparator
import me.didit.sdk.ui.components.PoweredByView
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.components.ResultIcon
import me.didit.sdk.ui.components.ResultIconVariant
import me.didit.sdk.ui.components.ScreenContainer
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Done / result screen.
 *
 * Layout (top → bottom):
 *   1. Logo (top, fixed)
 *   2. StatusIndicator (centred in the remaining space)
 *   3. ButtonSeparator + PrimaryButton + PoweredByView (bottom, fixed)
 *
 * @param status Final session status.
 * @param onDone Called when the user taps the continue button.
 */
@Composable
fun VerificationDoneScreen(
    status: SessionStatus,
    onDone: () -> Unit,
    modifier: Modifier = Modifier,
) {
    ScreenContainer(modifier = modifier) {
        AppLogo(
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(top = DiditDimensions.spacingXL),
            height = DiditDimensions.logoHeightLarge,
            coloredFallback = true,
        )

        // weight(1f) lets this box take all the height left after the logo and the bottom section,
        // so the indicator stays centred between them and the bottom section stays pinned to the
        // bottom.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            StatusIndicator(status = status)
        }

        BottomSection(onDone = onDone)
    }
}

// ───────────────────────────────────────────────────────────────────────────
// Private subviews
// ───────────────────────────────────────────────────────────────────────────

@Composable
private fun StatusIndicator(status: SessionStatus) {
    // Any status not listed falls to the else branch and shows the pending texts. That covers the
    // in-progress and review statuses, and any status added to SessionStatus later. EXPIRED,
    // ABANDONED and KYC_EXPIRED all share the expired texts.
    val (title, description) = when (status) {
        SessionStatus.APPROVED -> Pair(
            stringResource(R.string.done_approved_title),
            stringResource(R.string.done_approved_description),
        )

        SessionStatus.DECLINED -> Pair(
            stringResource(R.string.done_declined_title),
            stringResource(R.string.done_declined_description),
        )

        SessionStatus.EXPIRED,
        SessionStatus.ABANDONED,
        SessionStatus.KYC_EXPIRED -> Pair(
            stringResource(R.string.done_expired_title),
            stringResource(R.string.done_expired_description),
        )

        else -> Pair(
            stringResource(R.string.done_pending_title),
            stringResource(R.string.done_pending_description),
        )
    }
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingXL),
    ) {
        // The icon comes from the separate mapping below, so DECLINED shows the ERROR icon above
        // the declined texts.
        ResultIcon(variant = status.resultIconVariant)
        Text(
            text = title,
            color = ThemeManager.primary,
            textAlign = TextAlign.Center,
            style = DiditTypography.title,
        )
        Text(
            text = description,
            color = ThemeManager.secondary,
            textAlign = TextAlign.Center,
            style = DiditTypography.body,
            modifier = Modifier.padding(horizontal = DiditDimensions.spacingMD),
        )
    }
}

@Composable
private fun BottomSection(onDone: () -> Unit) {
    // The two padding calls together give spacingLG on the left, right and bottom and none on top,
    // while spacedBy puts spacingMD between the three children.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = DiditDimensions.spacingLG)
            .padding(bottom = DiditDimensions.spacingLG),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
    ) {
        ButtonSeparator()
        // This is the only place onDone is invoked, so the screen gives the caller no other exit.
        PrimaryButton(text = stringResource(R.string.done_continue), onClick = onDone)
        PoweredByView()
    }
}

// ───────────────────────────────────────────────────────────────────────────
// Status mapping
// ───────────────────────────────────────────────────────────────────────────

private val SessionStatus.resultIconVariant: ResultIconVariant
    get() = when (this) {
        SessionStatus.APPROVED -> ResultIconVariant.SUCCESS

        // This `when` has no else branch, so the compiler requires every SessionStatus value to be
        // listed here. A new status will not compile until it is mapped, whereas StatusIndicator
        // quietly shows the pending texts for it.
        SessionStatus.IN_REVIEW,
        SessionStatus.PRE_REVIEW,
        SessionStatus.IN_PROGRESS,
        SessionStatus.NOT_STARTED,
        SessionStatus.RESUBMITTED,
        SessionStatus.AWAITING_USER -> ResultIconVariant.REVIEW

        SessionStatus.DECLINED,
        SessionStatus.EXPIRED,
        SessionStatus.ABANDONED,
        SessionStatus.KYC_EXPIRED -> ResultIconVariant.ERROR
    }
