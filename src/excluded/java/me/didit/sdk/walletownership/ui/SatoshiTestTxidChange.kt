/*
 * Text-change callback that writes each edited txid value into the shared state.
 */
package me.didit.sdk.walletownership.ui

private class SatoshiTestTxidChange(
    private val txidState: androidx.compose.runtime.MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) = setSatoshiTestTxid(txidState, it)
}
