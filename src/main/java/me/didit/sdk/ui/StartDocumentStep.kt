/*
 * Starts a document step by handing the document coordinator the step and the SDK-wide session
 * step data. It then registers callbacks that pass completion and server responses back to the
 * verification coordinator.
 */
package me.didit.sdk.ui

import me.didit.sdk.DiditSdk
import me.didit.sdk.features.document.DocumentCoordinator
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.ui.flow.VerificationCoordinator

internal suspend fun startDocumentStep(
    documentCoordinator: DocumentCoordinator,
    step: SessionCurrentStep,
    coordinator: VerificationCoordinator,
) {
    documentCoordinator.start(step, DiditSdk.sessionStepData)
    documentCoordinator.setOnComplete(StepCompleteCallback(coordinator))
    documentCoordinator.setOnResponse(StepResponseCallback(coordinator))
}
