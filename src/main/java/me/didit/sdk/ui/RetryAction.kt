/*
 * Provides a no-argument callback that triggers the verification coordinator's retry on every
 * call.
 */
package me.didit.sdk.ui

import me.didit.sdk.ui.flow.VerificationCoordinator

internal class RetryAction(
    private val coordinator: VerificationCoordinator
) : () -> Unit {
    override fun invoke() {
        coordinator.retry()
    }
}
