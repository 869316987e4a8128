/*
 * Wraps finishing with success as a no-argument callback, which forwards each call to the
 * verification coordinator.
 */
package me.didit.sdk.ui

import me.didit.sdk.ui.flow.VerificationCoordinator

internal class DoneScreenFinishSuccessAction(
    private val coordinator: VerificationCoordinator
) : () -> Unit {
    override fun invoke() {
        coordinator.finishWithSuccess()
    }
}
