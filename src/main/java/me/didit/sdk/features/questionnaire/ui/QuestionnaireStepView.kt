/*
 * Hosts one questionnaire step by tying a QuestionnaireCoordinator's lifetime to the shown
 * questionnaire id. Callbacks are wired in before the coordinator starts, and QuestionnaireView
 * draws it together with progress and navigation handlers.
 */
package me.didit.sdk.features.questionnaire.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import me.didit.sdk.features.questionnaire.QuestionnaireCoordinator
import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.session.SessionCurrentStep

/**
 * Public entry point for rendering a single questionnaire feature step.
 *
 * Creates and retains a `QuestionnaireCoordinator` per questionnaire id,
 * starts it, and cleans up on dispose.
 */
@Composable
fun QuestionnaireStepView(
    questionnaireId: String,
    totalFeatures: Int,
    currentFeatureIndex: Int,
    onClose: (() -> Unit)? = null,
    onComplete: (SessionCurrentStep) -> Unit,
    onResponse: ((NextStepResponse) -> Unit)? = null,
    onBack: (() -> Unit)? = null
) {
    // Changing the id drops the remembered coordinator and both effects. The old coordinator gets
    // cleanup and a fresh one is created and started.
    key(questionnaireId) {
        val coordinator = remember { QuestionnaireCoordinator() }

        // This runs once per key, and the callbacks are assigned before start(). Passing new
        // onComplete or onResponse lambdas later does not replace them.
        LaunchedEffect(Unit) {
            coordinator.onComplete = onComplete
            coordinator.onResponse = onResponse
            coordinator.start()
        }
        // Disposal also happens when the key changes, not only when the step leaves the screen.
        DisposableEffect(Unit) {
            onDispose { coordinator.cleanup() }
        }

        QuestionnaireView(
            coordinator = coordinator,
            totalFeatures = totalFeatures,
            currentFeatureIndex = currentFeatureIndex,
            onClose = onClose,
            onBack = onBack
        )
    }
}
