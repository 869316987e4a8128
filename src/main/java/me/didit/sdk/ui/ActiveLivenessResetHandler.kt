/*
 * Adapts a no-argument callback so that each call asks the verification coordinator to reset its
 * backend processing.
 */
package me.didit.sdk.ui

import me.didit.sdk.ui.flow.VerificationCoordinator

internal class ActiveLivenessResetHandler(
    private val coordinator: VerificationCoordinator
) : () -> Unit {
    override fun invoke() {
        coordinator.resetBackendProcessing()
    }
}
