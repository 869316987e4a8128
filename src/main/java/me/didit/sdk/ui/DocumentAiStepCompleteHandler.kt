/*
 * Takes the next session step from a document AI completion callback and passes it to the
 * verification coordinator's step-completion handling.
 */
package me.didit.sdk.ui

import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.ui.flow.VerificationCoordinator

internal class DocumentAiStepCompleteHandler(
    private val coordinator: VerificationCoordinator
) : (SessionCurrentStep) -> Unit {
    override fun invoke(nextStep: SessionCurrentStep) {
        coordinator.handleStepComplete(nextStep)
    }
}
