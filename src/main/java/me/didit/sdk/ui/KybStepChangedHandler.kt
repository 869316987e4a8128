/*
 * Reports each KYB step change to the verification coordinator through its own step-change method,
 * not through step completion.
 */
package me.didit.sdk.ui

import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.ui.flow.VerificationCoordinator

internal class KybStepChangedHandler(
    private val coordinator: VerificationCoordinator
) : (SessionCurrentStep) -> Unit {
    override fun invoke(kybStep: SessionCurrentStep) {
        coordinator.handleKybStepChanged(kybStep)
    }
}
