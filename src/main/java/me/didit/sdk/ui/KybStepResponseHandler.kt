/*
 * Passes each next-step response from the KYB coordinator straight to the verification
 * coordinator.
 */
package me.didit.sdk.ui

import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.ui.flow.VerificationCoordinator

internal class KybStepResponseHandler(
    private val coordinator: VerificationCoordinator
) : (NextStepResponse) -> Unit {
    override fun invoke(response: NextStepResponse) {
        coordinator.handleStepResponse(response)
    }
}
