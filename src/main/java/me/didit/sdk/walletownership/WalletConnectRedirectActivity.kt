/*
 * Handles each deep-link intent the same way, whether it creates the activity or reaches an
 * existing one: its data string goes to ValtatixAppKit, then the activity finishes.
 */
package me.didit.sdk.walletownership

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity

/**
 * Receives WalletConnect deep-link callbacks, hands them to [ValtatixAppKit]
 * and closes right away.
 */
class WalletConnectRedirectActivity : ComponentActivity() {

    private fun forward(intent: Intent) {
        // An intent without a data URI is skipped, but the caller still finishes.
        intent.dataString?.let { ValtatixAppKit.handleDeepLink(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        forward(intent)
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent pointing at the intent just received.
        setIntent(intent)
        forward(intent)
        finish()
    }
}
