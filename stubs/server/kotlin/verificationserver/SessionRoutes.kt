/*
 * Session routes of the verification server's stand-in: creating a session from a workflow link, the current
 * step, the SDK's events, and the session-status socket.
 */
package verificationserver

import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse

fun RouteTable.sessionRoutes() {
    // SessionCreationPayload in (vendor_data, language, fingerprint_v2), SessionCreationResponse out.
    post("/v1/session/unilink/{workflowId}/") { call ->
        val workflow = call.server.workflows[call.param("workflowId")] ?: throw HttpError(404, "Workflow not found")
        val vendorData = call.json.get("vendor_data")?.takeUnless { it.isJsonNull }?.asString
        val last = call.server.sessions.ofVendor(workflow, vendorData).lastOrNull()
        val session = call.server.sessions.open(workflow, vendorData, call.query("device_id"))
        call.json.get("language")?.takeUnless { it.isJsonNull }?.let { session.language = it.asString }
        val retriesLeft = session.attempt < workflow.maxRetryAttempts
        json(201, mapOf(
            "session_id" to session.id,
            "session_token" to session.token,
            "url" to "https://$WEB_HOST/session/${session.token}",
            "status" to session.status,
            "workflow_id" to workflow.id,
            "workflow_label" to workflow.label,
            "requires_email" to workflow.requiresEmail,
            "is_existing_session" to (session === last),
            "can_retry" to (session.status in RETRYABLE_STATUSES && retriesLeft),
            "retry_attempts_used" to session.attempt,
            "max_retry_attempts" to workflow.maxRetryAttempts,
            "retry_window_days" to workflow.retryWindowDays,
            "session_step" to session.stepData(),
        ))
    }

    get("/v1/session/current-step/") { call ->
        val session = call.session
        call.query("lang")?.let { session.language = it }
        json(200, session.stepData())
    }

    // Multipart: event_type, component, feature_step, step, sent_at, details, device_info, fingerprint, file.
    post("/v1/session/{id}/events/create/") { call ->
        val session = call.session
        if (session.id != call.param("id")) throw HttpError(403, "Token does not belong to this session")
        val event = call.parts.values.filter { it.fileName == null }.associate { it.name to it.text } +
            call.parts.values.filter { it.fileName != null }.associate { it.name to "${it.bytes.size} bytes" }
        if (event["event_type"].isNullOrEmpty() || event["step"].isNullOrEmpty()) throw HttpError(400, "event_type and step are required")
        session.events += event
        json(201, mapOf("status" to "recorded"))
    }

    // wss://verification.sdk.example/ws/session_status/?session_token=…&device_id=…
    get("/ws/session_status/") { call ->
        val session = call.server.sessions.byToken(call.query("session_token")) ?: throw HttpError(403, "Invalid session token")
        MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                session.sockets += webSocket
                webSocket.send(gson.toJson(mapOf("current_step" to session.currentStep, "current_step_v2" to session.currentStep)))
            }
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                session.sockets -= webSocket
                webSocket.close(1000, null)
            }
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                session.sockets -= webSocket
            }
        })
    }
}
