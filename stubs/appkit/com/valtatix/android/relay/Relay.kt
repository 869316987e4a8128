// Stand-in for the relay server between this app and a wallet (a server that is not rebuilt here):
// messages wait in a queue in this process and reach the app on the main thread, as a socket message
// would, or at once when the wallet's redirect link comes back (AppKit.handleDeepLink).
package com.valtatix.android.relay

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentLinkedQueue

internal object Relay {
    private val queue = ConcurrentLinkedQueue<() -> Unit>()
    private val main by lazy { Handler(Looper.getMainLooper()) }

    fun publish(message: () -> Unit) {
        queue.add(message)
        main.post(::deliver)
    }

    /** Hands every waiting message on, each once. */
    fun deliver() {
        while (true) (queue.poll() ?: return).invoke()
    }
}
