/*
 * Exposes a checkbox flip as a no-argument callback over shared Compose state.
 */
package me.didit.sdk.walletownership.ui

/** Toggle the self-declaration checkbox. */
internal class SelfDeclarationToggleAction(
    private val checked: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Each call inverts the current value, so two calls restore it.
        checked.value = !checked.value
    }
}
