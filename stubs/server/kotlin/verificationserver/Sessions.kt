/*
 * Sessions of the verification server's stand-in: each runs a workflow (its ordered features and their settings,
 * read from stubs/server/workflows/<id>.json) and moves on as its features are submitted.
 */
package verificationserver

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.WebSocket

/**
 * A workflow file. [features] are the session's steps in order, as the SDK names them (OCR, LIVENESS,
 * EMAIL_VERIFICATION, …; AML, DATABASE_VALIDATION, IP_ANALYSIS, KYB_COMPANY_AML run on the server alone).
 * [settings] are step-data fields given to every session of the workflow (documents_allowed,
 * face_liveness_method, questionnaire, …, as SessionStepRaw names them). [environment] "sandbox" makes sandbox
 * sessions. [maxRetryAttempts] is how many new sessions a vendor_data may start after one ends declined,
 * expired or abandoned; [sessionTtlSeconds] is how long a session lives before it expires.
 */
class Workflow(
    val id: String = "",
    val label: String = "",
    val features: List<String> = emptyList(),
    val settings: JsonObject = JsonObject(),
    val environment: String? = null,
    @SerializedName("requires_email") val requiresEmail: Boolean = false,
    @SerializedName("max_retry_attempts") val maxRetryAttempts: Int = 0,
    @SerializedName("retry_window_days") val retryWindowDays: Int? = null,
    @SerializedName("session_ttl_seconds") val sessionTtlSeconds: Long = 7 * 24 * 3600,
    @SerializedName("white_label_customization") val whiteLabel: JsonObject? = null,
)

class Workflows(private val dir: File) {
    private val cache = ConcurrentHashMap<String, Workflow>()

    /** The workflow of that id, or null when the run gives no such file. */
    operator fun get(id: String): Workflow? = cache[id] ?: File(dir, "$id.json").takeIf { it.isFile }?.let { file ->
        val read = gson.fromJson(file.readText(), Workflow::class.java)
        Workflow(id, read.label, read.features, read.settings ?: JsonObject(), read.environment, read.requiresEmail,
            read.maxRetryAttempts, read.retryWindowDays, read.sessionTtlSeconds, read.whiteLabel)
            .also { cache[id] = it }
    }
}

/** Steps the server runs by itself; the user has nothing to do there. */
val SERVER_STEPS = setOf("AML", "DATABASE_VALIDATION", "IP_ANALYSIS", "KYB_COMPANY_AML")

/** Statuses after which a session changes no more. */
val FINAL_STATUSES = setOf("Approved", "Declined", "Expired", "Abandoned", "Kyc Expired")

/** Statuses after which a vendor may start again if it has retries left. */
val RETRYABLE_STATUSES = setOf("Declined", "Expired", "Abandoned", "Kyc Expired")

class Session(
    private val server: VerificationServer,
    val workflow: Workflow,
    val vendorData: String?,
    val deviceId: String?,
    /** 0 for the vendor's first session of this workflow, then 1, 2, … for each retry. */
    val attempt: Int,
) {
    val id: String = UUID.randomUUID().toString()
    val token: String = UUID.randomUUID().toString().replace("-", "")
    private val expiresAt = System.currentTimeMillis() + workflow.sessionTtlSeconds * 1000
    private var featureIndex = 0

    /** The step the session waits at (a feature, a sub-step such as OCR_BACK that a route sets, or FINISHED). */
    @Volatile var currentStep: String = workflow.features.firstOrNull() ?: "FINISHED"

    @Volatile var status: String = "Not Started"
        get() {
            if (field !in FINAL_STATUSES && System.currentTimeMillis() > expiresAt) field = "Expired"
            return field
        }

    @Volatile var language: String? = null
    @Volatile var sandboxScenario: String? = null
    val isSandbox: Boolean get() = workflow.environment == "sandbox"

    /** Step-data fields that routes learn during the session (email, country, document_type, …). */
    val fields = JsonObject()
    /** Per-feature state that a route keeps between calls (codes sent, attempts, sides received, …). */
    val state = ConcurrentHashMap<String, Any>()
    /** The SDK's events, each as its form fields (event_type, component, step, feature_step, details, …). */
    val events = CopyOnWriteArrayList<Map<String, String>>()
    /** Outcomes features reported through [flag] (by feature index); the worst decides unless a sandbox scenario does. */
    private val flags = CopyOnWriteArrayList<Pair<Int, String>>()
    internal val sockets = CopyOnWriteArrayList<WebSocket>()

    /** A feature's finding: "Declined" or "In Review" (the session then ends so). */
    fun flag(status: String) { flags += featureIndex to status }

    /** Refuses a submission for [step] when the session isn't waiting at it (409, as a stale client would get). */
    fun expect(vararg step: String) {
        if (status in FINAL_STATUSES) throw HttpError(403, "Session is ${status.lowercase()}")
        if (currentStep !in step) throw HttpError(409, "Session is at $currentStep, not ${step.joinToString("/")}")
    }

    /**
     * The current feature is done: move to the next one. Server-only steps then run in the background (the
     * status socket reports them as processing); after the last feature the session is decided.
     */
    @Synchronized fun advance() {
        status = "In Progress"
        fields.remove("resubmit_reasons")
        featureIndex++
        moveOn()
    }

    private fun moveOn() {
        val next = workflow.features.getOrNull(featureIndex)
        if (next == null) {
            currentStep = "FINISHED"
            status = sandboxScenario?.let { SANDBOX_SCENARIOS[it]?.defaultStatus }
                ?: flags.map { it.second }.maxByOrNull { listOf("In Review", "Declined").indexOf(it) } ?: "Approved"
            server.log("session $id finished: $status")
            publish(currentStep)
            return
        }
        val previous = currentStep
        currentStep = next
        server.log("session $id at $next")
        if (next in SERVER_STEPS) {
            publish(previous, next)
            server.later(PROCESSING_MILLIS) { synchronized(this) { featureIndex++; moveOn() } }
        } else {
            publish(next)
        }
    }

    /**
     * The reviewer's console asks the user to resubmit [feature]: [reasons] (key → reason code, e.g.
     * "POOR_DOCUMENT_QUALITY") go into the step data, the session goes back to that feature, and it and the
     * features after it run again (their earlier findings dropped).
     */
    @Synchronized fun resubmit(feature: String, reasons: Map<String, String>) {
        val index = workflow.features.indexOf(feature)
        require(index >= 0) { "Workflow ${workflow.id} has no feature $feature" }
        featureIndex = index
        flags.removeAll { it.first >= index }
        currentStep = feature
        status = "Resubmitted"
        fields.add("resubmit_reasons", gson.toJsonTree(reasons.mapValues { mapOf("feature" to feature, "reason" to it.value) }))
        server.log("session $id resubmitted at $feature: ${reasons.values.joinToString()}")
        publish(feature)
    }

    /**
     * Tells the status sockets where the session is: [step] is the step the server works on, [submitted] the one
     * the user's submission leads to; they differ while the server processes it.
     */
    fun publish(step: String, submitted: String = step) {
        val message = gson.toJson(mapOf("current_step" to step, "current_step_v2" to submitted))
        sockets.forEach { it.send(message) }
    }

    /** The session's step data, in the shape SessionStepRaw reads (GET current-step, session_step). */
    fun stepData(): JsonObject = JsonObject().apply {
        addProperty("session_id", id)
        addProperty("current_step", currentStep)
        addProperty("status", status)
        addProperty("features", workflow.features.joinToString("+"))
        addProperty("environment", workflow.environment ?: "production")
        sandboxScenario?.let { addProperty("sandbox_scenario", it) }
        workflow.whiteLabel?.let { add("white_label_customization", it) }
        merge(workflow.settings)
        merge(fields)
    }

    /** The answer to a submission, in the shape NextStepResponse reads ([valid] false: refused, the step stays). */
    fun nextStep(valid: Boolean = true): JsonObject = stepData().apply {
        addProperty("valid", valid)
        addProperty("next_step", currentStep)
    }

    private fun JsonObject.merge(other: JsonObject) = other.entrySet().forEach { (k, v: JsonElement) -> add(k, v.deepCopy()) }

    companion object {
        /** How long a server-only step takes. */
        const val PROCESSING_MILLIS = 1500L
    }
}

class Sessions(private val server: VerificationServer) {
    private val all = CopyOnWriteArrayList<Session>()

    fun byToken(token: String?): Session? = all.firstOrNull { it.token == token }
    fun byId(id: String): Session? = all.firstOrNull { it.id == id }

    /** The vendor's sessions of [workflow], oldest first (none for a call without vendor_data). */
    fun ofVendor(workflow: Workflow, vendorData: String?): List<Session> =
        if (vendorData == null) emptyList() else all.filter { it.workflow.id == workflow.id && it.vendorData == vendorData }

    /**
     * The session for a vendor starting [workflow]: its open session if it has one, a new one if it may (first
     * time, or a retry left after a declined or expired one), else its last session, which it may not retry.
     */
    @Synchronized fun open(workflow: Workflow, vendorData: String?, deviceId: String?): Session {
        val last = ofVendor(workflow, vendorData).lastOrNull()
        if (last != null && (last.status !in RETRYABLE_STATUSES || last.attempt >= workflow.maxRetryAttempts)) return last
        return Session(server, workflow, vendorData, deviceId, attempt = last?.let { it.attempt + 1 } ?: 0).also {
            all += it
            server.log("session ${it.id} created for workflow ${workflow.id} (vendor ${vendorData ?: "-"}, attempt ${it.attempt})")
        }
    }

    /** A session made for the host's backend (as the server's session API would), whose token the host then uses. */
    fun create(workflowId: String, vendorData: String? = null): Session =
        open(server.workflows[workflowId] ?: error("No workflow $workflowId"), vendorData, null)

    internal fun closeSockets() = all.forEach { s -> s.sockets.forEach { it.close(1001, "server stopping") } }
}
