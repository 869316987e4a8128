/*
 * Hosts the email step by keeping one coordinator across recompositions. It wires that
 * coordinator's callbacks and starts it once, cleans it up when the step leaves the screen, and
 * hands it to the verification view.
 */
package me.didit.sdk.features.email

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import me.didit.sdk.features.email.ui.EmailVerificationView
import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.session.SessionCurrentStep

@Composable
fun EmailStepView(
    totalFeatures: Int,
    currentFeatureIndex: Int,
    onClose: (() -> Unit)? = null,
    onComplete: (SessionCurrentStep) -> Unit,
    onResponse: ((NextStepResponse) -> Unit)? = null,
    onBack: () -> Unit
) {
    val coordinator = remember { EmailCoordinator() }

    // With the `Unit` key this effect runs only once. Callbacks passed in on later recompositions
    // are never copied onto the coordinator.
    LaunchedEffect(Unit) {
        coordinator.onComplete = onComplete
        coordinator.onResponse = onResponse
        // Both callbacks are assigned before start(), so they are already in place for anything
        // start() reports.
        coordinator.start()
    }

    // onDispose runs when this composable leaves composition, calling cleanup() on the same
    // remembered coordinator.
    DisposableEffect(Unit) {
        onDispose {
            coordinator.cleanup()
        }
    }

    EmailVerificationView(
        coordinator = coordinator,
        totalFeatures = totalFeatures,
        currentFeatureIndex = currentFeatureIndex,
        onClose = onClose,
        onBack = onBack
    )
}
