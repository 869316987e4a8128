/*
 * Runs the coordinator's proceed-from-resubmit-info step when invoked as a plain no-argument
 * callback.
 */
package me.didit.sdk.ui

import me.didit.sdk.ui.flow.VerificationCoordinator

internal class ProceedFromResubmitInfoAction(private val coordinator: VerificationCoordinator) : () -> Unit {
    override fun invoke() = coordinator.proceedFromResubmitInfo()
}
