/*
 * Provides a no-argument callback that asks the verification coordinator to proceed from the start
 * on every call.
 */
package me.didit.sdk.ui

import me.didit.sdk.ui.flow.VerificationCoordinator

internal class ProceedFromStartAction(
    private val coordinator: VerificationCoordinator
) : () -> Unit {
    override fun invoke() {
        coordinator.proceedFromStart()
    }
}
