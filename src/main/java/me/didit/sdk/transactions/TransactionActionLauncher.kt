package me.didit.sdk.transactions

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.browser.customtabs.CustomTabsIntent
import me.didit.sdk.DiditSdk
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.walletownership.WalletOwnershipActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Launches the hosted flow embedded in a transaction's `action_required` field
 * and polls for the server-side state change that follows.
 *
 * Two execution paths:
 *  - **Native wallet ownership** — when [DiditTransactionOptions.useNativeWalletOwnership] is
 *    true and the action is `wallet_ownership` and `applicationContext` is set on
 *    [me.didit.sdk.DiditSdk]. The wallet ownership activity is launched
 *    and the poll starts when that screen signals it's done.
 *  - **Custom Tabs** — every other case.
 *    After the browser hands focus back to the app via onResume, the SDK polls
 *    the transaction endpoint until the server-side state advances and fires
 *    [DiditTransactionOptions.onTransactionUpdated].
 */
internal object TransactionActionLauncher {
    /**
     * Worst-case wait is 10 × 1500 ms = 15 s of delays plus fetch time. Each attempt sleeps first,
     * so the first fetch comes 1.5 s after polling starts.
     */
    private const val POLL_INTERVAL_MS = 1500L
    private const val POLL_ATTEMPTS = 10
    /**
     * Main dispatcher keeps activeTransactionId and returnWatcher on one thread. SupervisorJob
     * stops one failed poll from cancelling other coroutines in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Tracks the transaction whose action is currently in flight (activity
     * launched or polling until the server reflects the result). While it is
     * set, any further auto-launch is ignored so duplicate hosted flows cannot
     * be spawned. Keyed by transaction id — NOT a flag cleared on timers —
     * because a Custom-Tabs flow can legitimately outlive a few poll intervals,
     * and a time-based clear would re-open the duplicate window. A failed
     * launch/poll clears the slot.
     */
    private var activeTransactionId: String? = null

    /** Polls the transaction, fires onTransactionUpdated with the latest result, then clears the in-flight slot. */
    private fun beginPoll(
        initial: DiditTransactionResult,
        transactionToken: String,
        baseUrl: String,
        options: DiditTransactionOptions,
    ) {
        scope.launch {
            var latest: DiditTransactionResult? = null
            repeat(POLL_ATTEMPTS) {
                delay(POLL_INTERVAL_MS)
                val next = runCatching {
                    TransactionApi.fetch(baseUrl, transactionToken, initial.transactionId)
                }.getOrNull() ?: return@repeat
                latest = next
                // The server counts as having moved on when it clears the required action or
                // reports a status different from the one at launch. The same status with an
                // action still pending keeps polling.
                val advanced = next.actionRequired == null || next.status != initial.status
                if (advanced) {
                    // The slot is freed before the callback, so a launch made from inside
                    // onTransactionUpdated is not rejected as a duplicate.
                    finishAction()
                    options.onTransactionUpdated?.invoke(next)
                    return@launch
                }
            }
            // Polling timed out before the server reflected the result.
            // Publish whatever we last saw so the app still learns about the
            // change, then free the in-flight slot.
            finishAction()
            // If every fetch failed, latest stays null and the app receives no callback at all.
            latest?.let { options.onTransactionUpdated?.invoke(it) }
        }
    }

    /** Clears the in-flight slot for the transaction whose action just ended. */
    private fun finishAction() {
        activeTransactionId = null
    }

    /**
     * Opens the hosted flow via a Custom Tab (or a plain browser when Custom
     * Tabs are unavailable), then — once the app gains focus again — starts the
     * server-confirmed poll.
     */
    private fun openExternally(
        action: DiditTransactionActionRequired,
        initial: DiditTransactionResult,
        transactionToken: String,
        baseUrl: String,
        options: DiditTransactionOptions,
    ) {
        val url = action.url
        val ctx = DiditSdk.applicationContext
        // With no URL or context nothing can open, so the slot is freed instead of staying claimed
        // with no poll to clear it.
        if (url == null || ctx == null) {
            if (SdkLogger.isEnabled()) {
                Log.e(
                    "DiditSDK",
                    "[TransactionActionLauncher] Cannot open ${action.type}: missing ${if (url == null) "url" else "context"}",
                )
            }
            finishAction()
            return
        }
        val uri = Uri.parse(url)
        // Only http and https URLs are handed to a browser. Any other scheme is refused and the
        // slot freed.
        if (uri.scheme != "https" && uri.scheme != "http") {
            if (SdkLogger.isEnabled()) Log.e("DiditSDK", "[TransactionActionLauncher] Refusing to open non-http url: $url")
            finishAction()
            return
        }

        try {
            val tab = CustomTabsIntent.Builder().build()
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            tab.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            tab.launchUrl(ctx, uri)
        } catch (primary: Exception) {
            // Fall back to any installed browser before giving up.
            try {
                val plain = Intent(Intent.ACTION_VIEW, uri).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                ctx.startActivity(plain)
            } catch (fallback: Exception) {
                if (SdkLogger.isEnabled()) {
                    Log.e("DiditSDK", "[TransactionActionLauncher] No browser available: ${fallback.message}")
                }
                finishAction()
                return
            }
        }

        // Defer the server poll until the customer actually comes back from the
        // hosted flow. A fixed sleep would burn the whole poll window before the
        // customer finished and publish a stale transaction.
        watchForReturn(ctx) { beginPoll(initial, transactionToken, baseUrl, options) }
    }

    /** The single in-flight "customer returned" watcher; replaced if its action re-fires. */
    private var returnWatcher: Application.ActivityLifecycleCallbacks? = null

    /**
     * Calls [onReturn] once, when an activity of the app resumes after one has
     * stopped (i.e. the customer returns from the hosted Custom Tab). Falls back
     * to running immediately when the context can't surface lifecycle events.
     */
    private fun watchForReturn(context: Context, onReturn: () -> Unit) {
        // Without an Application, lifecycle events can't be observed, so polling starts at once.
        val app = context.applicationContext as? Application ?: run {
            onReturn()
            return
        }
        // Drop any previous watcher: only the most recent action should arm a poll.
        returnWatcher?.let { app.unregisterActivityLifecycleCallbacks(it) }
        val watcher = object : Application.ActivityLifecycleCallbacks {
            // True only after some activity from this app has stopped — i.e. the
            // customer actually left for the hosted flow. A resume before that
            // is not a return and must not start the poll.
            private var leftScreen = false

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) { leftScreen = true }
            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityResumed(activity: Activity) {
                // Only a genuine return — an activity resumed AFTER one stopped.
                if (!leftScreen) return
                // Unregistering before onReturn makes the poll fire at most once per watcher.
                app.unregisterActivityLifecycleCallbacks(this)
                // A newer action may already have replaced this watcher; only clear the field if
                // it still points here.
                if (returnWatcher === this) returnWatcher = null
                onReturn()
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        }
        returnWatcher = watcher
        app.registerActivityLifecycleCallbacks(watcher)
    }

    private fun widgetToken(action: DiditTransactionActionRequired): String? {
        val raw = action.url ?: return null
        // The last non-blank path segment, e.g. "/w/abc" gives "abc". A URL with no path yields
        // null, which sends wallet_ownership to Custom Tabs.
        return Uri.parse(raw).pathSegments?.lastOrNull { it.isNotBlank() }
    }

    fun launch(
        result: DiditTransactionResult,
        transactionToken: String,
        baseUrl: String,
        options: DiditTransactionOptions,
    ) {
        // A result with no action neither claims the slot nor reaches onTransactionUpdated here.
        val action = result.actionRequired ?: return
        // While an action is in flight, a further required action must not spawn
        // a duplicate hosted flow; the result is only forwarded to the app.
        if (activeTransactionId != null) {
            if (SdkLogger.isEnabled()) {
                Log.e(
                    "DiditSDK",
                    "[TransactionActionLauncher] Action already in progress for $activeTransactionId; ignoring auto-launch for ${result.transactionId}",
                )
            }
            // The duplicate is still forwarded, so the app sees every result even when no flow is
            // opened for it.
            options.onTransactionUpdated?.invoke(result)
            return
        }
        // Claimed before any launch attempt. Each early return in openExternally frees it again,
        // so a failed open does not block later actions.
        activeTransactionId = result.transactionId

        // The native wallet path is only available for wallet_ownership and only when
        // useNativeWalletOwnership=true, the action URL carries a widget token and an
        // applicationContext was provided. Any other configuration falls through
        // to Custom Tabs.
        val widgetToken = widgetToken(action)
        val ctxApp = DiditSdk.applicationContext

        if (options.useNativeWalletOwnership &&
            action.type == "wallet_ownership" &&
            widgetToken != null &&
            ctxApp != null
        ) {
            // Poll the transaction (server-confirmed result) once
            // the native wallet screen signals completion.
            WalletOwnershipActivity.onCompleted = {
                beginPoll(result, transactionToken, baseUrl, options)
            }
            ctxApp.startActivity(
                WalletOwnershipActivity.intent(ctxApp, widgetToken, baseUrl)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
            return
        }

        // Launch the Custom Tab / browser immediately. The server-confirmed poll
        // is deferred (inside openExternally) until the customer returns to the
        // app, so a slow flow isn't cut off by a fixed sleep racing the backend.
        scope.launch {
            openExternally(action, result, transactionToken, baseUrl, options)
        }
    }
}
