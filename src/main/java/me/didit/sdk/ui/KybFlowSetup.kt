/*
 * Starts the KYB coordinator with the given step and the SDK's shared session step data. It then
 * wires the completion, response and step-change callbacks to the verification coordinator, always
 * after the start call.
 */
package me.didit.sdk.ui

import kotlinx.coroutines.CoroutineScope
import me.didit.sdk.DiditSdk
import me.didit.sdk.features.kyb.KybCoordinator
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.ui.flow.VerificationCoordinator

internal class KybFlowSetup(
    private val kybCoordinator: KybCoordinator,
    private val step: SessionCurrentStep,
    private val coordinator: VerificationCoordinator
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        kybCoordinator.start(step, DiditSdk.sessionStepData)
        kybCoordinator.setOnComplete(KybStepCompleteHandler(coordinator))
        kybCoordinator.setOnResponse(KybStepResponseHandler(coordinator))
        // Step changes go to a dedicated coordinator method instead of the completion path.
        kybCoordinator.setOnStepChanged(KybStepChangedHandler(coordinator))
    }
}
