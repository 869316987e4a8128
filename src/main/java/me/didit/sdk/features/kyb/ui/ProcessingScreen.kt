/*
 * Shows the company AML screening progress screen and drives status polling through the
 * coordinator while it is visible. ProcessingScreen starts one coroutine tied to its composition
 * that repeatedly calls pollCompanyAmlAdvance. The loop has no exit condition, so it ends when the
 * screen leaves composition and LaunchedEffect cancels it. The layout stacks a step header, a
 * spinner with title and description, one check row from VerificationCheckItem, and a bottom
 * footer.
 */
package me.didit.sdk.features.kyb.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import me.didit.sdk.R
import me.didit.sdk.features.kyb.KybCoordinator
import me.didit.sdk.ui.components.FeatureStepsHeader
import me.didit.sdk.ui.components.PoweredByView
import me.didit.sdk.ui.components.ScreenContainer
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager
import kotlinx.coroutines.delay

/**
 * Processing view shown during company AML screening.
 * Repeatedly asks the coordinator to poll the screening status.
 */
@Composable
internal fun ProcessingScreen(
    coordinator: KybCoordinator,
    currentStep: Int,
    totalSteps: Int,
    onClose: (() -> Unit)? = null,
) {

    // Start polling after 3s delay, then every 3s
    LaunchedEffect(Unit) {
        // Keyed on Unit, so recompositions with a new currentStep or totalSteps do not restart the
        // loop or reset the initial wait.
        delay(3_000L)
        // Each wait starts only after the previous poll call returns, so the real spacing is 3 s
        // plus the call's duration; with a 1 s poll, calls start at about 3 s, 7 s and 11 s.
        while (true) {
            coordinator.pollCompanyAmlAdvance()
            delay(3_000L)
        }
    }

    ScreenContainer(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = DiditDimensions.spacingXL),
    ) {
        // Header with step progress
        FeatureStepsHeader(
            currentStep = currentStep,
            totalSteps = totalSteps,
            onClose = onClose,
        )

        Spacer(modifier = Modifier.height(DiditDimensions.spacingXXXL))

        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingLG),
        ) {
            // No progress value is passed, so this spinner is indeterminate and only signals that
            // work is still under way.
            CircularProgressIndicator(
                modifier = Modifier.size(DiditDimensions.iconHuge),
                color = ThemeManager.panel,
                strokeWidth = DiditDimensions.spacingXXS,
            )

            Text(
                text = stringResource(R.string.kyb_processing_title),
                style = DiditTypography.title,
                textAlign = TextAlign.Center,
                color = ThemeManager.primary,
            )

            Text(
                text = stringResource(R.string.kyb_processing_description),
                style = DiditTypography.body,
                textAlign = TextAlign.Center,
                color = ThemeManager.secondary,
            )

            Spacer(modifier = Modifier.height(DiditDimensions.spacingXL))

            // isChecking is fixed to true here, so the row always shows its small spinner while
            // this screen is up.
            VerificationCheckItem(
                text = stringResource(R.string.kyb_processing_check_company),
                isChecking = true,
            )
        }

        // Takes up the remaining vertical space, which pushes the powered-by footer and its bottom
        // gap to the end of the container.
        Spacer(modifier = Modifier.weight(1f))

        PoweredByView(Modifier.fillMaxWidth())
        Spacer(modifier = Modifier.height(DiditDimensions.spacingLG))
    }
}

/**
 * Renders one labelled line of the checklist, with an optional leading spinner.
 */
@Composable
private fun VerificationCheckItem(
    text: String,
    isChecking: Boolean,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = DiditDimensions.spacingXS),
        horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // When isChecking is false, no placeholder takes the spinner's place, so the text shifts
        // to the row's start.
        if (isChecking) {
            CircularProgressIndicator(
                modifier = Modifier.size(DiditDimensions.iconSmall),
                color = ThemeManager.panel,
                strokeWidth = DiditDimensions.spacingXXS,
            )
        }
        Text(
            text = text,
            style = DiditTypography.body,
            color = ThemeManager.secondary,
        )
    }
}
