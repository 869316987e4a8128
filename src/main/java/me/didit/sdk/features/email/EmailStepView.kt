package me.didit.sdk.features.email

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import me.didit.sdk.features.email.ui.EmailVerificationView

@Composable
fun EmailStepView(
    totalFeatures: Int,
    currentFeatureIndex: Int,
    onClose: (() -> Unit)? = null,
    onComplete: (Any?) -> Unit,
    onResponse: ((Any?) -> Unit)? = null,
    onBack: () -> Unit
) {
    // Kept across recompositions so the coordinator and its state exist once per composition.
    val coordinator = remember { EmailCoordinator() }

    // Runs once, so later onComplete or onResponse values are never passed on; callbacks are set
    // before start().
    LaunchedEffect(Unit) {
        coordinator.setOnComplete(onComplete)
        coordinator.setOnResponse(onResponse)
        coordinator.start()
    }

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
