package me.didit.sdk.ui

import kotlinx.coroutines.CoroutineScope
import me.didit.sdk.DiditSdk
import me.didit.sdk.features.face.FaceCoordinator
import me.didit.sdk.ui.flow.VerificationCoordinator

internal class FaceFlowSetup16(
    private val faceCoordinator: FaceCoordinator,
    private val coordinator: VerificationCoordinator
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Reads the session step data at call time, then wires the completion, response and
        // liveness-reset callbacks to the coordinator.
        faceCoordinator.start(DiditSdk.sessionStepData)
        faceCoordinator.setOnComplete(StepCompleteHandler16(coordinator))
        faceCoordinator.setOnResponse(StepResponseHandler16(coordinator))
        faceCoordinator.setOnActiveLivenessReset(ActiveLivenessResetHandler16(coordinator))
    }
}
