package me.didit.sdk.ui

import me.didit.sdk.DiditSdk
import me.didit.sdk.features.poa.PoaCoordinator
import me.didit.sdk.ui.flow.VerificationCoordinator

// Starts the proof-of-address flow and forwards its results to the verification coordinator.
internal fun startPoaFlow(
    poaCoordinator: PoaCoordinator,
    coordinator: VerificationCoordinator
) {
    // Uses the session step data held by DiditSdk when this is called.
    poaCoordinator.start(DiditSdk.sessionStepData)
    // Completion moves the main flow to nextStep; individual responses are forwarded separately
    // below.
    poaCoordinator.setOnComplete(PoaStepCompleteHandler(coordinator))
    poaCoordinator.setOnResponse(PoaStepResponseHandler(coordinator))
}
