/*
 * Stability outcome: stable or unstable with a maximum difference, or a count of frames collected
 * so far against the required number.
 */
package me.didit.sdk.core.ml

sealed class StabilityResult {
    data class Stable(val maxDiff: Float) : StabilityResult()
    data class Unstable(val maxDiff: Float) : StabilityResult()
    data class NeedMoreFrames(val current: Int, val required: Int) : StabilityResult()
}
