package me.didit.sdk.walletownership

import android.app.Application
import android.util.Log
import androidx.navigation.d_2
import com.valtatix.android.Core
import com.valtatix.android.CoreClient
import com.valtatix.android.relay.ConnectionType
import com.valtatix.appkit.client.AppKit
import com.valtatix.appkit.client.Modal
import d.v_2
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
    private var navController: d_2? = null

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

        val init = com.valtatix.appkit.client.b_2.c_2(CoreClient)
        AppKit.l(
            init = init,
            onSuccess = {
                if (SdkLogger.isEnabled()) Log.i("AcmeSDK", "[ValtatixAppKit] initialized")
            },
            onError = { error ->
                if (SdkLogger.isEnabled()) Log.e("AcmeSDK", "[ValtatixAppKit] init error: ${error.a().message}")
            },
        )

        AppKit.p(qd.a_2.a.a().values.toList())
        AppKit.q(delegate)

        isEnabled = true
        // Registered last, after isEnabled is set, so the registry never holds a provider whose
        // wallets() still returns an empty list.
        WalletSignerRegistry.setProvider(this)
    }

    /** Binds AppKit to the host Activity. */
    fun register(activity: v_2) {
        if (!isEnabled) return
        AppKit.n(activity)
    }

    /** Nav controller used to open the AppKit UI. */
    fun attachNavController(controller: d_2) {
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
        AppKit.k(url) { error ->
            if (SdkLogger.isEnabled()) Log.e("AcmeSDK", "[ValtatixAppKit] deep link error: ${error.a().message}")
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
                iconRes = R.drawable.ic_walletconnect,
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
        val connectedAccount: String? = runCatching { AppKit.e()?.a() }.getOrNull()
        if (connectedAccount != null && !addressesMatch(connectedAccount, expectedAddress)) {
            // Disconnect without waiting for the result.
            AppKit.d({}, {})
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
        val request = hd.a_2("personal_sign", params, null)
        AppKit.o(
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
        pending.set { cont.resumeWith(it) }
        cont.invokeOnCancellation {
            // Both slots are cleared, so delegate callbacks that arrive after cancellation do
            // nothing.
            pending.set(null)
            pendingRequestAfterApproval = null
        }

        // The request is sent only once a session is approved.
        val doRequestNow: () -> Unit = { doRequest(challenge, address) }
        if (AppKit.f() != null) {
            // Session already approved — fire request immediately.
            doRequestNow()
        } else {
            // Pairing in progress — stash request; onSessionApproved fires it.
            pendingRequestAfterApproval = doRequestNow
            rd.a_2.e(nav) { error ->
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
        override fun onConnectionStateChange(state: Modal.Model.e_2) {}

        override fun onSessionEvent(sessionEvent: Modal.Model.r_2) {}

        override fun onSessionApproved(approvedSession: Modal.Model.a_2) {
            // Session approved — fire the pending personal_sign request now.
            val go = pendingRequestAfterApproval
            // Cleared before invoking, so one stashed request is sent at most once even if
            // approval is reported again.
            pendingRequestAfterApproval = null
            go?.invoke()
        }

        override fun onSessionRejected(rejectedSession: Modal.Model.n_2) {
            // A rejection ends the wait. The stashed request is dropped and never sent.
            resolve(Result.failure(WalletSignerException(WalletSignerException.Kind.FAILED)))
        }

        override fun onSessionUpdate(updatedSession: Modal.Model.u_2) {}

        override fun onSessionExtend(session: Modal.Model.p_2) {}

        override fun onSessionDelete(deletedSession: Modal.Model.f_2) {}

        override fun onSessionRequestResponse(response: Modal.Model.s_2) {
            when (val result = response.a()) {
                is Modal.Model.k_2.b_2 -> resolve(Result.success(extractSignature(result.a())))
                is Modal.Model.k_2.a_2 -> resolve(Result.failure(WalletSignerException(WalletSignerException.Kind.FAILED)))
            }
        }

        override fun onRequestExpired(request: Modal.Model.j_2) {
            resolve(Result.failure(WalletSignerException(WalletSignerException.Kind.FAILED)))
        }

        override fun onError(error: Modal.Model.g_2) {
            if (SdkLogger.isEnabled()) Log.e("AcmeSDK", "[ValtatixAppKit] delegate error: ${error.a().message}")
            resolve(Result.failure(WalletSignerException(WalletSignerException.Kind.FAILED)))
        }

        override fun onProposalExpired(proposal: Modal.Model.i_2) {
            // The pairing proposal expired before approval — fail the in-flight sign
            // rather than leaving the await hanging.
            resolve(Result.failure(WalletSignerException(WalletSignerException.Kind.FAILED)))
        }
    }
}
