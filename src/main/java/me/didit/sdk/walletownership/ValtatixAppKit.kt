package me.didit.sdk.walletownership

import android.app.Application
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.navigation.NavController
import com.valtatix.android.Core
import com.valtatix.android.CoreClient
import com.valtatix.android.relay.ConnectionType
import com.valtatix.appkit.client.AppKit
import com.valtatix.appkit.client.Modal
import com.valtatix.appkit.presets.AppKitChainsPresets
import com.valtatix.appkit.ui.openAppKit
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import me.didit.sdk.R
import me.didit.sdk.core.utils.SdkLogger

/**
 * Signs a Wallet Ownership challenge with Valtatix AppKit (WalletConnect) — EVM only.
 *
 * Lifecycle: [configure] once; [register] with the host Activity; [handleDeepLink] for the
 * external wallet's return link.
 *
 * Flow per sign request: approved session → sign; else open the AppKit UI and sign once the
 * user approves the session.
 */
object ValtatixAppKit : WalletSigning {

    private var isEnabled = false

    @Volatile
    private var navController: NavController? = null

    /** Completes the one in-flight sign request; cleared on resolution. */
    private val pending = AtomicReference<((Result<String>) -> Unit)?>(null)

    /** A sign request waiting for a session approval before it dispatches. */
    @Volatile
    private var pendingRequestAfterApproval: (() -> Unit)? = null

    /**
     * Initializes the core client (relay/pairing) and AppKit with the given project id and app
     * metadata, passes AppKit the preset list and the session delegate, and registers this
     * signer. Idempotent.
     */
    fun configure(application: Application, projectId: String) {
        // isEnabled is set only after setup finishes, so a call that threw partway through can be
        // retried.
        if (isEnabled) return

        val metadata = Core.Model.AppMetaData(
            name = "Acme",
            description = "Acme wallet ownership verification",
            url = "https://acme.example",
            icons = listOf("https://acme.example/favicon.ico"),
            redirect = "acmesdk://request",
            linkMode = false,
        )

        CoreClient.initialize(
            application = application,
            projectId = projectId,
            metaData = metadata,
            connectionType = ConnectionType.AUTOMATIC,
            onError = { core ->
                if (SdkLogger.isEnabled()) Log.e("AcmeSDK", "[ValtatixAppKit] core init error: ${core.throwable.message}")
            },
        )

        val init = Modal.Params.Init(CoreClient)
        AppKit.initialize(
            init = init,
            onSuccess = {
                if (SdkLogger.isEnabled()) Log.i("AcmeSDK", "[ValtatixAppKit] initialized")
            },
            onError = { error ->
                if (SdkLogger.isEnabled()) Log.e("AcmeSDK", "[ValtatixAppKit] init error: ${error.throwable.message}")
            },
        )

        AppKit.setChains(AppKitChainsPresets.ethChains.values.toList())
        AppKit.setDelegate(delegate)

        isEnabled = true
        // Registered last, after isEnabled is set, so the registry never holds a provider whose
        // wallets() still returns an empty list.
        WalletSignerRegistry.provider = this
    }

    /** Binds AppKit to the host Activity. */
    fun register(activity: ComponentActivity) {
        if (!isEnabled) return
        AppKit.register(activity)
    }

    /** Nav controller used to open the AppKit UI. */
    fun attachNavController(controller: NavController) {
        navController = controller
    }

    fun detach() {
        navController = null
        // Fail any in-flight sign so the awaiting coroutine doesn't hang.
        resolve(Result.failure(WalletSignerException(WalletSignerException.Kind.FAILED)))
    }

    /** Delivers the external wallet's return deep link to AppKit. */
    fun handleDeepLink(url: String) {
        if (!isEnabled) return
        AppKit.handleDeepLink(url) { error ->
            if (SdkLogger.isEnabled()) Log.e("AcmeSDK", "[ValtatixAppKit] deep link error: ${error.throwable.message}")
        }
    }

    // ---- WalletSigning -------------------------------------------------------------------

    override fun wallets(family: WalletChainFamily): List<DiscoveredWallet> {
        if (!isEnabled) return emptyList()
        // Non-EVM families get no wallets from this signer.
        if (family != WalletChainFamily.EVM) return emptyList()
        // The wallet id is prefixed with the chain family.
        return listOf(
            DiscoveredWallet(
                id = "$family-walletconnect",
                name = "WalletConnect",
                icon = R.drawable.ic_walletconnect,
                sign = { challenge, address -> sign(challenge, address) },
            ),
        )
    }

    /**
     * Returns `true` when the connected CAIP-10 account string (e.g. `"eip155:1:0xABC"`) matches
     * [expected] (case-insensitive), or when [expected] is empty. Compares the last
     * colon-separated segment.
     */
    private fun addressesMatch(connected: String, expected: String): Boolean {
        // An empty expected address accepts any connected account.
        if (expected.isEmpty()) return true // no expected address — accept any connected account
        // For example, "eip155:1:0xAbC" matches "0xabc". A string with no colon is compared whole.
        return connected.split(":").last().equals(expected, ignoreCase = true)
    }

    /**
     * Issues a `personal_sign` request for [challenge]. If the connected account differs from
     * [expectedAddress], disconnects and fails with [WalletSignerException.Kind.WRONG_ACCOUNT].
     */
    private fun doRequest(challenge: String, expectedAddress: String) {
        // Only act on the connected account when the lookup returns a value; a null or a throw
        // falls through to personal_sign.
        val connectedAccount: String? = runCatching { AppKit.getAccount()?.address }.getOrNull()
        if (connectedAccount != null && !addressesMatch(connectedAccount, expectedAddress)) {
            // Disconnect without waiting for the result.
            AppKit.disconnect({}, {})
            // The caller fails at once. It does not wait for the disconnect to complete.
            resolve(Result.failure(WalletSignerException(WalletSignerException.Kind.WRONG_ACCOUNT)))
            return
        }

        // Falls back to the expected address when no connected account could be read.
        val address = connectedAccount ?: expectedAddress

        // Challenge is raw UTF-8 message text — personal_sign expects the message as 0x hex.
        val hexMessage = "0x" + challenge.toByteArray(Charsets.UTF_8).joinToString("") { "%02x".format(it) }

        // The message comes first and the address second, the order personal_sign takes.
        val params = """["$hexMessage","$address"]"""
        val request = Modal.Params.Request("personal_sign", params, null)
        AppKit.request(
            request = request,
            onSuccess = { /* the proof arrives via onSessionRequestResponse */ },
            onError = { error -> resolve(Result.failure(error)) },
        )
    }

    /** Signs [challenge] for [address]: reuse an approved session or open the AppKit UI. */
    private suspend fun sign(challenge: String, address: String): String = suspendCancellableCoroutine { cont ->
        val nav = navController
        // Fails before anything is stored in pending, so an early return leaves no state to clean
        // up.
        if (nav == null) {
            cont.resumeWithException(WalletSignerException(WalletSignerException.Kind.UNAVAILABLE))
            return@suspendCancellableCoroutine
        }
        // Stored before any request is sent, so a delegate callback that fires straight away still
        // finds a waiter to complete.
        val waiter: (Result<String>) -> Unit = { cont.resumeWith(it) }
        // A newer request takes over: the earlier stashed request is dropped and its waiter fails.
        pendingRequestAfterApproval = null
        pending.getAndSet(waiter)?.invoke(Result.failure(WalletSignerException(WalletSignerException.Kind.FAILED)))
        cont.invokeOnCancellation {
            // Both slots are cleared while this request still owns the waiter, so delegate
            // callbacks that arrive after cancellation do nothing.
            if (pending.compareAndSet(waiter, null)) {
                pendingRequestAfterApproval = null
            }
        }

        // The request is sent only once a session is approved.
        val doRequestNow: () -> Unit = { doRequest(challenge, address) }
        if (AppKit.getSession() != null) {
            // Session already approved — fire request immediately.
            doRequestNow()
        } else {
            // Pairing in progress — stash request; onSessionApproved fires it.
            pendingRequestAfterApproval = doRequestNow
            nav.openAppKit { error ->
                if (SdkLogger.isEnabled()) Log.e("AcmeSDK", "[ValtatixAppKit] openAppKit error: ${error.message}")
                // resolve also drops the stashed request, so a later approval sends nothing.
                resolve(Result.failure(WalletSignerException(WalletSignerException.Kind.FAILED)))
            }
        }
    }

    internal fun resolve(result: Result<String>) {
        // Clearing the stash here means a later onSessionApproved cannot send a request that no
        // one is waiting for.
        pendingRequestAfterApproval = null // drop stale callback on any terminal outcome
        // getAndSet makes completion at most once: of several racing callbacks (error, expiry,
        // response), only the first resumes the caller and later ones find null.
        pending.getAndSet(null)?.invoke(result)
    }

    private fun extractSignature(raw: String): String = try {
        val obj = JSONObject(raw)
        // Wallets return `{"signature":"0x…"}` or a bare hex string.
        obj.optString("signature").ifEmpty { raw }
    } catch (_: Exception) {
        // A bare hex string is not valid JSON, so the constructor throws and the text is returned
        // unchanged. A JSON object without "signature" also yields the raw text.
        raw
    }

    // ---- AppKit delegate -----------------------------------------------------------------

    private val delegate = object : AppKit.ModalDelegate {
        override fun onConnectionStateChange(state: Modal.Model.ConnectionState) {}

        override fun onSessionEvent(sessionEvent: Modal.Model.SessionEvent) {}

        override fun onSessionApproved(approvedSession: Modal.Model.ApprovedSession) {
            // Session approved — fire the pending personal_sign request now.
            val go = pendingRequestAfterApproval
            // Cleared before invoking, so one stashed request is sent at most once even if
            // approval is reported again.
            pendingRequestAfterApproval = null
            go?.invoke()
        }

        override fun onSessionRejected(rejectedSession: Modal.Model.RejectedSession) {
            // A rejection ends the wait. The stashed request is dropped and never sent.
            resolve(Result.failure(WalletSignerException(WalletSignerException.Kind.FAILED)))
        }

        override fun onSessionUpdate(updatedSession: Modal.Model.UpdatedSession) {}

        override fun onSessionExtend(session: Modal.Model.Session) {}

        override fun onSessionDelete(deletedSession: Modal.Model.DeletedSession) {}

        override fun onSessionRequestResponse(response: Modal.Model.SessionRequestResponse) {
            when (val result = response.result) {
                is Modal.Model.JsonRpcResponse.JsonRpcResult -> resolve(Result.success(extractSignature(result.result)))
                is Modal.Model.JsonRpcResponse.JsonRpcError -> resolve(Result.failure(WalletSignerException(WalletSignerException.Kind.FAILED)))
            }
        }

        override fun onRequestExpired(request: Modal.Model.ExpiredRequest) {
            resolve(Result.failure(WalletSignerException(WalletSignerException.Kind.FAILED)))
        }

        override fun onError(error: Modal.Model.Error) {
            if (SdkLogger.isEnabled()) Log.e("AcmeSDK", "[ValtatixAppKit] delegate error: ${error.throwable.message}")
            resolve(Result.failure(WalletSignerException(WalletSignerException.Kind.FAILED)))
        }

        override fun onProposalExpired(proposal: Modal.Model.ExpiredProposal) {
            // The pairing proposal expired before approval — fail the in-flight sign
            // rather than leaving the await hanging.
            resolve(Result.failure(WalletSignerException(WalletSignerException.Kind.FAILED)))
        }
    }
}
