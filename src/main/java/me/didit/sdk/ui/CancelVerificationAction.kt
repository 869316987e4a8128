/*
 * Adapts the coordinator's cancel call into a no-argument function value that UI callbacks can
 * hold.
 */
package me.didit.sdk.ui

import me.didit.sdk.ui.flow.VerificationCoordinator

internal class CancelVerificationAction(
    private val coordinator: VerificationCoordinator,
) : () -> Unit {
    override fun invoke() {
        coordinator.cancel()
    }
}
