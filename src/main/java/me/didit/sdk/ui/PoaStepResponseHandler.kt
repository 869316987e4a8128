/*
 * Passes each Poa next-step response unchanged to the verification coordinator's response
 * handling.
 */
package me.didit.sdk.ui

import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.ui.flow.VerificationCoordinator

internal class PoaStepResponseHandler(
    private val coordinator: VerificationCoordinator
) : (NextStepResponse) -> Unit {
    override fun invoke(response: NextStepResponse) {
        coordinator.handleStepResponse(response)
    }
}
