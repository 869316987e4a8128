package me.didit.sdk.ui.flow

import me.didit.sdk.models.session.SessionCurrentStep

/**
 * Flow navigation state for the verification flow.
 *
 * Tracks which phase of the flow the user is in.
 */
sealed class FlowState {
    /** Initial state. */
    data object Start : FlowState()

    /**
     * A specific verification step (e.g. ID verification, liveness).
     *
     * @property id Identifier distinguishing consecutive steps of the same type.
     */
    data class Step(val step: SessionCurrentStep, val id: Int = 0) : FlowState()

    /** Resubmission info state. */
    data object ResubmitInfo : FlowState()

    /**
     * Transitional state between steps.
     *
     * @property step The step of this transition
     * @property instanceNumber Counter distinguishing transition instances
     */
    data class Transition(val step: SessionCurrentStep, val instanceNumber: Int) : FlowState()

    /** Final completion state. */
    data object Done : FlowState()

    /** Error state. */
    data object Error : FlowState()
}
