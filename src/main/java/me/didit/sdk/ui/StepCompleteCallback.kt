/*
 * A function value that forwards the next step of each completed step to the verification
 * coordinator's handleStepComplete, for use as a completion callback.
 */
package me.didit.sdk.ui

import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.ui.flow.VerificationCoordinator

internal class StepCompleteCallback(
    private val coordinator: VerificationCoordinator,
) : (SessionCurrentStep) -> Unit {
    override fun invoke(nextStep: SessionCurrentStep) {
        coordinator.handleStepComplete(nextStep)
    }
}
