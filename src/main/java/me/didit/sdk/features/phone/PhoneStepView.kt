package me.didit.sdk.features.phone

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import me.didit.sdk.features.phone.ui.PhoneVerificationView
import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.session.SessionCurrentStep

/**
 * Phone verification step view.
 *
 * Handles the coordinator lifecycle:
 *  - Wires [onComplete]/[onResponse] and starts the coordinator on first composition
 *  - Cleans up the coordinator when the composable leaves composition
 */
@Composable
fun PhoneStepView(
    totalFeatures: Int,
    currentFeatureIndex: Int,
    onClose: (() -> Unit)? = null,
    onComplete: (SessionCurrentStep) -> Unit,
    onResponse: ((NextStepResponse) -> Unit)? = null,
    onBack: () -> Unit,
) {
    // remember keeps one coordinator across recompositions.
    val coordinator = remember { PhoneCoordinator() }

    // Keyed on Unit, so this runs once: later onComplete or onResponse values are never picked up.
    // Callbacks are set before start() so early results have a handler.
    LaunchedEffect(Unit) {
        coordinator.onComplete = onComplete
        coordinator.onResponse = onResponse
        coordinator.start()
    }

    // cleanup runs only when leaving composition.
    DisposableEffect(Unit) {
        onDispose { coordinator.cleanup() }
    }

    PhoneVerificationView(
        coordinator = coordinator,
        totalFeatures = totalFeatures,
        currentFeatureIndex = currentFeatureIndex,
        onClose = onClose,
        onBack = onBack,
    )
}
