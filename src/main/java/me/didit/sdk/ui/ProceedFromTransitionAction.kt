/*
 * Binds one transition state to the coordinator, so that invoking it asks the coordinator to
 * proceed from that transition's step.
 */
package me.didit.sdk.ui

import me.didit.sdk.ui.flow.FlowState
import me.didit.sdk.ui.flow.VerificationCoordinator

internal class ProceedFromTransitionAction(
    private val coordinator: VerificationCoordinator,
    private val transition: FlowState.Transition,
) : () -> Unit {
    override fun invoke() {
        coordinator.proceedFromTransition(transition.step)
    }
}
