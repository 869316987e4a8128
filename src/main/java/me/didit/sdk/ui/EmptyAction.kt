/*
 * A shared no-argument function value that does nothing, for callbacks needing no action.
 */
package me.didit.sdk.ui

internal object EmptyAction : () -> Unit {
    override fun invoke() = Unit
}
