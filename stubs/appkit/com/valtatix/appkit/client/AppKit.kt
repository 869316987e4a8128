// Stand-in for the wallet-connect kit's client (the real kit is not served by any registry here; it
// talks through a relay server to a wallet app, neither of which is rebuilt). This one connects to
// StandInWallet through the in-process Relay: the connect sheet of com.valtatix.appkit.ui opens a
// session for the wallet's account, request() has the wallet answer, and the answers reach the
// ModalDelegate as relay messages.
package com.valtatix.appkit.client

import android.net.Uri
import androidx.activity.ComponentActivity
import com.valtatix.android.CoreClient
import com.valtatix.android.relay.Relay
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong

object AppKit {

    interface ModalDelegate {
        fun onConnectionStateChange(state: Modal.Model.ConnectionState)
        fun onSessionEvent(sessionEvent: Modal.Model.SessionEvent)
        fun onSessionApproved(approvedSession: Modal.Model.ApprovedSession)
        fun onSessionRejected(rejectedSession: Modal.Model.RejectedSession)
        fun onSessionUpdate(updatedSession: Modal.Model.UpdatedSession)
        fun onSessionExtend(session: Modal.Model.Session)
        fun onSessionDelete(deletedSession: Modal.Model.DeletedSession)
        fun onSessionRequestResponse(response: Modal.Model.SessionRequestResponse)
        fun onRequestExpired(request: Modal.Model.ExpiredRequest)
        fun onError(error: Modal.Model.Error)
        fun onProposalExpired(proposal: Modal.Model.ExpiredProposal)
    }

    @Volatile
    internal var isInitialized = false
        private set

    @Volatile
    private var delegate: ModalDelegate? = null

    @Volatile
    private var chains: List<Modal.Model.Chain> = emptyList()

    @Volatile
    private var session: Modal.Model.Session? = null

    private val requestIds = AtomicLong()

    /** Needs [CoreClient] to be initialized first. */
    fun initialize(init: Modal.Params.Init, onSuccess: () -> Unit, onError: (Modal.Model.Error) -> Unit) {
        if (!init.core.isInitialized) {
            onError(Modal.Model.Error(IllegalStateException("CoreClient is not initialized")))
            return
        }
        isInitialized = true
        onSuccess()
    }

    fun setChains(chains: List<Modal.Model.Chain>) {
        this.chains = chains
    }

    fun setDelegate(delegate: ModalDelegate) {
        this.delegate = delegate
    }

    /** The real kit opens the wallet app from [activity]; the stand-in wallet answers in this process. */
    fun register(activity: ComponentActivity) = Unit

    /** Takes the wallet's way back into the app: a link on the app's redirect scheme delivers what the relay holds. */
    fun handleDeepLink(url: String, onError: (Modal.Model.Error) -> Unit) {
        val redirect = CoreClient.metaData?.redirect
        if (redirect == null || Uri.parse(url).scheme != Uri.parse(redirect).scheme) {
            onError(Modal.Model.Error(IllegalArgumentException("Not a redirect link of this app: $url")))
            return
        }
        Relay.deliver()
    }

    fun getSession(): Modal.Model.Session? = session

    fun getAccount(): Modal.Model.Account? = session?.let { Modal.Model.Account(it.address, it.chain) }

    fun disconnect(onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
        val ended = session ?: return onError(IllegalStateException("No session"))
        session = null
        onSuccess()
        Relay.publish { delegate?.onSessionDelete(Modal.Model.DeletedSession(ended.topic, "Disconnected by the app")) }
    }

    /** Sends [request] to the connected wallet; its answer arrives through [ModalDelegate.onSessionRequestResponse]. */
    fun request(request: Modal.Params.Request, onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
        val current = session ?: return onError(IllegalStateException("No session"))
        onSuccess()
        val answer = StandInWallet.answer(requestIds.incrementAndGet(), request.method, request.params)
        Relay.publish {
            delegate?.onSessionRequestResponse(Modal.Model.SessionRequestResponse(current.topic, request.method, answer))
        }
    }

    /** The user approved the wallet in the connect sheet: a session for its account on the first chain. */
    internal fun approveSession() {
        val chain = chains.firstOrNull() ?: return rejectSession("No chain was set")
        val approved = Modal.Model.Session(UUID.randomUUID().toString(), chain, StandInWallet.address)
        session = approved
        Relay.publish {
            delegate?.onSessionApproved(
                Modal.Model.ApprovedSession(approved.topic, listOf("${chain.id}:${approved.address}")),
            )
        }
    }

    internal fun rejectSession(reason: String) {
        Relay.publish { delegate?.onSessionRejected(Modal.Model.RejectedSession(reason)) }
    }
}
