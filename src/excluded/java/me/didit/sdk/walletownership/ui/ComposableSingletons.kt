/*
 * Holds composable lambdas as properties of singleton objects, so each one is created once and
 * shared by every caller; one shows a localized text label and the other two draw nothing.
 */
package me.didit.sdk.walletownership.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import me.didit.sdk.R

/**
 * Shared composable lambdas used by the wallet-ownership screens.
 */
internal object ComposableSingletons {
  internal object OtherProofScreensKt {
    /**
     * The string resource is read during composition, so the label follows the current
     * configuration's locale.
     */
    val lambda1: @Composable () -> Unit = {
      Text(stringResource(R.string.wallet_ownership_satoshi_txid_label))
    }
  }

  internal object WalletOwnershipFlowKt {
    /**
     * Running this in a column scope adds no children.
     */
    val lambda1: @Composable ColumnScope.() -> Unit = {}
  }

  internal object WalletOwnershipTerminalKt {
    val lambda1: @Composable () -> Unit = {}
  }
}
