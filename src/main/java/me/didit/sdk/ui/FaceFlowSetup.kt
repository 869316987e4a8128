/*
 * Starts the face coordinator with the SDK's shared session step data. It then attaches three
 * handlers, which route completion, next-step responses and active liveness resets to the
 * verification coordinator.
 */
package me.didit.sdk.ui

import kotlinx.coroutines.CoroutineScope
import me.didit.sdk.DiditSdk
import me.didit.sdk.features.face.FaceCoordinator
import me.didit.sdk.ui.flow.VerificationCoordinator

internal class FaceFlowSetup(
    private val faceCoordinator: FaceCoordinator,
    private val coordinator: VerificationCoordinator
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // The coordinator starts before any of the handlers below is attached.
        faceCoordinator.start(DiditSdk.sessionStepData)
        faceCoordinator.setOnComplete(FaceStepCompleteHandler(coordinator))
        faceCoordinator.setOnResponse(FaceStepResponseHandler(coordinator))
        faceCoordinator.setOnActiveLivenessReset(ActiveLivenessResetHandler(coordinator))
    }
}
