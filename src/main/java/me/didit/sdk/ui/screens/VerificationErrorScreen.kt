/*
 * Shows a full-screen verification failure with a logo at the top, a red scan-frame mark with the
 * config's title and description in the middle, and action buttons at the bottom. The ErrorConfig
 * supplies the texts and decides whether a retry button appears. The two callbacks go straight to
 * the buttons, so the screen holds no state of its own.
 */
package me.didit.sdk.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import me.didit.sdk.R
import me.didit.sdk.ui.components.AppLogo
import me.didit.sdk.ui.components.PoweredByView
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.components.ScreenContainer
import me.didit.sdk.ui.components.SecondaryButton
import me.didit.sdk.ui.flow.ErrorConfig
import me.didit.sdk.ui.theme.DiditColors
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Verification error screen with an optional retry button.
 */
@Composable
fun VerificationErrorScreen(
    errorConfig: ErrorConfig,
    onRetry: () -> Unit,
    onExit: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The content uses ColumnScope modifiers (align, weight), so children stack vertically. The
    // weighted Box takes all the height that the logo and bottom section leave, which centres the
    // indicator and pushes the buttons down to the bottom edge.
    ScreenContainer(modifier = modifier) {
        AppLogo(
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(top = DiditDimensions.spacingXL),
            height = DiditDimensions.logoHeightLarge,
            true,
        )

        // Flexible space
        Box(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            // Error indicator
            ErrorIndicator(errorConfig = errorConfig)
        }

        // Bottom section
        BottomSection(
            errorConfig = errorConfig,
            onRetry = onRetry,
            onExit = onExit,
        )
    }
}

@Composable
private fun ErrorIndicator(errorConfig: ErrorConfig) {
    // spacedBy puts a spacingXL gap between the frame, the title and the description, with no gap
    // above the first or below the last.
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingXL),
    ) {
        // Scan frame with error X
        ScanFrameWithErrorIcon()

        // Error title
        Text(
            text = errorConfig.title,
            style = DiditTypography.title,
            color = ThemeManager.primary,
            textAlign = TextAlign.Center,
        )

        // Error description
        Text(
            text = errorConfig.description,
            style = DiditTypography.body,
            color = ThemeManager.secondary,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(horizontal = DiditDimensions.spacingMD),
        )
    }
}

@Composable
private fun ScanFrameWithErrorIcon() {
    // Both icons use one tint, so the frame and the X read as a single error mark.
    val errorColor = DiditColors.error

    Box(
        contentAlignment = Alignment.Center,
        modifier = Modifier.size(100.dp),
    ) {
        // A null contentDescription makes accessibility services skip this decorative frame. The X
        // below carries the "Error" label for the pair.
        Icon(
            painter = painterResource(R.drawable.ic_scan_frame),
            contentDescription = null,
            modifier = Modifier.size(100.dp),
            tint = errorColor,
        )

        // At 50 dp the X is half the frame's size, and the Box's Center alignment places it in the
        // middle of the frame.
        Icon(
            painter = painterResource(R.drawable.ic_close),
            contentDescription = "Error",
            modifier = Modifier.size(50.dp),
            tint = errorColor,
        )
    }
}

@Composable
private fun BottomSection(
    errorConfig: ErrorConfig,
    onRetry: () -> Unit,
    onExit: () -> Unit,
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = DiditDimensions.spacingLG)
            .padding(bottom = DiditDimensions.spacingLG),
    ) {
        // When isRetryable is false, only Cancel is shown and onRetry is never attached to
        // anything.
        if (errorConfig.isRetryable) {
            PrimaryButton(
                text = "Try Again",
                onClick = onRetry,
            )
        }

        // Cancel is shown in every case and always calls onExit.
        SecondaryButton(
            text = "Cancel",
            onClick = onExit,
        )

        // spacedBy also counts the Spacer as a child. The gap from Cancel to PoweredByView is
        // therefore spacingMD + spacingSM + spacingMD, not spacingSM alone.
        Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))

        PoweredByView()
    }
}
