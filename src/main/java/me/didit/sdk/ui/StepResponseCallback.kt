/*
 * Forwards each next-step response it receives to the verification coordinator's
 * handleStepResponse, for use as a response callback.
 */
package me.didit.sdk.ui

import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.ui.flow.VerificationCoordinator

internal class StepResponseCallback(
    private val coordinator: VerificationCoordinator,
) : (NextStepResponse) -> Unit {
    override fun invoke(response: NextStepResponse) {
        coordinator.handleStepResponse(response)
    }
}
