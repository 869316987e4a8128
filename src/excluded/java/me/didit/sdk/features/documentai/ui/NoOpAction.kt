/*
 * Singleton no-argument callback that does nothing when invoked and returns Unit.
 */
package me.didit.sdk.features.documentai.ui

private object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
