/*
 * Keeps a WebSocket to the session-status endpoint open and turns each JSON message into a
 * processing flag plus the last known backend step, passed to the callback given to start. OkHttp
 * delivers listener events on its own threads, and each is posted to the main thread. There it is
 * dropped if stop has run or if the socket it came from is no longer the current webSocket. A
 * close or failure schedules a delayed reconnect, and any received message resets the attempt
 * count.
 */
package me.didit.sdk.core.network

import android.os.Handler
import android.os.Looper
import android.util.Log

import com.google.gson.JsonParser

import java.util.concurrent.TimeUnit

import kotlin.math.min
import kotlin.math.pow

import me.didit.sdk.DiditSdk
import me.didit.sdk.core.utils.DeviceIdentifier
import me.didit.sdk.core.utils.SdkLogger

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * Listens to the backend's session WebSocket
 * (`wss://<verification>/ws/session_status/`) to report whether the backend
 * is processing the current step.
 *
 * Controlled via [start]/[stop]. The connection reconnects with capped
 * exponential backoff when it fails or is closed.
 */
internal class SessionStatusMonitor {

    /**
     * Invoked through a safe call, so after stop clears it any late message reaches no one.
     */
    private var onProcessing: ((Boolean, String?) -> Unit)? = null
    /**
     * Holds the last non-null current_step seen, so a message carrying only current_step_v2 can
     * still be compared.
     */
    private var lastStep: String? = null

    /**
     * The periodic ping lets OkHttp notice a dead connection and report onFailure, which leads to
     * a reconnect.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .pingInterval(30, TimeUnit.SECONDS)
        .build()

    private var webSocket: WebSocket? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    private var stopped = false
    private var reconnectAttempts = 0
    /**
     * After five reconnects in a row with no message, the monitor stays disconnected until start
     * is called again.
     */
    private val maxReconnectAttempts = 5

    fun start(onProcessing: (backendProcessing: Boolean, step: String?) -> Unit) {
        // A second start while a socket exists does nothing and keeps the first callback.
        if (webSocket != null) return
        this.onProcessing = onProcessing
        stopped = false
        reconnectAttempts = 0
        // Drops any reconnect still pending from an earlier run, so it cannot open a second
        // socket.
        mainHandler.removeCallbacksAndMessages(null)
        connect()
    }

    fun stop() {
        stopped = true
        mainHandler.removeCallbacksAndMessages(null)
        webSocket?.close(NORMAL_CLOSURE, null)
        // Nulling webSocket makes events from the closed socket fail the identity check in
        // Listener.
        webSocket = null
        onProcessing = null
        lastStep = null
    }

    private fun connect() {
        // With no token or context, no socket is opened and no reconnect is scheduled, so start
        // may be called again later.
        val token = DiditSdk.sessionToken ?: return
        val context = DiditSdk.applicationContext ?: return
        val deviceId = DeviceIdentifier.getDeviceId(context)

        val baseUrl = ApiConfig.baseUrl
            .replace("https://", "wss://")
            .replace("http://", "ws://")
        val urlString = "$baseUrl/ws/session_status/?session_token=$token&device_id=$deviceId"

        if (SdkLogger.isEnabled()) {
            // Only the path is logged, without the query that carries the token and device id.
            Log.i("VerifySDK", "[FLOW][SessionStatusMonitor] Connecting: $baseUrl/ws/session_status/")
        }

        val listener = Listener()
        webSocket = client.newWebSocket(Request.Builder().url(urlString).build(), listener)
    }

    private fun scheduleReconnect() {
        if (stopped) return
        webSocket = null
        if (reconnectAttempts >= maxReconnectAttempts) return
        // Delays for attempts 1 to 5 are 1, 2, 4, 8 and 16 seconds.
        reconnectAttempts++
        val delaySeconds = min(2.0.pow(reconnectAttempts - 1), 30.0)
        mainHandler.postDelayed({ if (!stopped) connect() }, (delaySeconds * 1000).toLong())
    }

    /**
     * Example: current_step "a" with current_step_v2 "b" gives true and "a". A later message with
     * only current_step_v2 "a" gives false. A message without current_step_v2 returns before the
     * callback.
     */
    private fun handle(text: String) {
        val obj = try {
            JsonParser.parseString(text).asJsonObject
        } catch (_: Exception) {
            // Ignored: malformed payloads do not interrupt the flow.
            return
        }
        val newBackend = obj.get("current_step")?.takeUnless { it.isJsonNull }?.asString
        if (newBackend != null) lastStep = newBackend
        val newSubmitted = obj.get("current_step_v2")?.takeUnless { it.isJsonNull }?.asString ?: return
        val prevBackend = newBackend ?: lastStep
        // The backend counts as processing while current_step_v2 differs
        // from the known current_step.
        val isProcessing = prevBackend != null && newSubmitted != prevBackend
        if (SdkLogger.isEnabled()) {
            Log.i(
                "VerifySDK",
                "[FLOW][SessionStatusMonitor] current_step=$prevBackend, " +
                    "current_step_v2=$newSubmitted -> backendProcessing=$isProcessing",
            )
        }
        onProcessing?.invoke(isProcessing, prevBackend)
    }

    inner class Listener : WebSocketListener() {
        override fun onMessage(ws: WebSocket, text: String) {
            mainHandler.post {
                if (stopped || webSocket !== ws) return@post
                // Traffic shows the link works, so the backoff starts again from one second.
                reconnectAttempts = 0
                handle(text)
            }
        }

        override fun onClosed(ws: WebSocket, code: Int, reason: String) {
            mainHandler.post {
                if (stopped || webSocket !== ws) return@post
                scheduleReconnect()
            }
        }

        override fun onFailure(ws: WebSocket, t: Throwable, response: Response?) {
            mainHandler.post {
                if (stopped || webSocket !== ws) return@post
                scheduleReconnect()
            }
        }
    }

    private companion object {
        /**
         * Standard WebSocket normal-closure status code.
         */
        const val NORMAL_CLOSURE = 1000
    }
}
