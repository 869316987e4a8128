/*
 * Provides a singleton callback that does nothing when called, so one instance serves every use.
 */
package me.didit.sdk.ui

internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
