/*
 * Takes the next session step from the KYB completion callback and passes it to the verification
 * coordinator's shared completion handling.
 */
package me.didit.sdk.ui

import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.ui.flow.VerificationCoordinator

internal class KybStepCompleteHandler(
    private val coordinator: VerificationCoordinator
) : (SessionCurrentStep) -> Unit {
    override fun invoke(nextStep: SessionCurrentStep) {
        coordinator.handleStepComplete(nextStep)
    }
}
