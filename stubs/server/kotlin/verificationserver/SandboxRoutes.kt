/*
 * Sandbox routes of the verification server's stand-in: the scenario catalog and arming a scenario on a sandbox
 * session (the armed scenario's default status then decides the session when its last feature is done).
 */
package verificationserver

import com.google.gson.annotations.SerializedName

class SandboxScenario(
    val slug: String,
    val title: String,
    val description: String,
    @SerializedName("default_status") val defaultStatus: String,
    /** The features the scenario makes fail, as the SDK's scope filter reads them. */
    val warnings: List<Map<String, String>>,
)

private fun scenario(slug: String, title: String, description: String, status: String, vararg features: String) =
    slug to SandboxScenario(slug, title, description, status, features.map { mapOf("feature" to it) })

val SANDBOX_SCENARIOS: Map<String, SandboxScenario> = mapOf(
    scenario("approve", "Verified", "Every check passes.", "Approved"),
    scenario("document_expired", "Expired document", "The ID document is past its expiry date.", "Declined", "ID_VERIFICATION"),
    scenario("liveness_spoof", "Liveness failed", "The selfie is a photo of a screen.", "Declined", "LIVENESS"),
    scenario("face_mismatch", "Face mismatch", "The selfie doesn't match the document portrait.", "In Review", "FACEMATCH"),
    scenario("aml_hit", "Watch-list match", "The name matches a sanctions list entry.", "In Review", "AML"),
    scenario("ip_country_mismatch", "IP country mismatch", "The connection comes from another country.", "Declined", "LOCATION"),
    scenario("email_disposable", "Disposable email", "The address belongs to a throw-away mail service.", "Declined", "EMAIL"),
    scenario("phone_voip", "VoIP number", "The number is a virtual phone line.", "Declined", "PHONE"),
)

fun RouteTable.sandboxRoutes() {
    get("/v1/sandbox/scenarios/") { call ->
        call.session
        json(200, mapOf("scenarios" to SANDBOX_SCENARIOS.values))
    }

    // {"scenario": slug}
    post("/v3/session/{id}/sandbox/arm/") { call ->
        val session = call.session
        if (session.id != call.param("id")) throw HttpError(403, "Token does not belong to this session")
        if (!session.isSandbox) throw HttpError(403, "Not a sandbox session")
        if (session.status in FINAL_STATUSES) throw HttpError(409, "Session is ${session.status.lowercase()}")
        val slug = call.json.get("scenario")?.asString
        if (slug !in SANDBOX_SCENARIOS) throw HttpError(400, "Unknown scenario: $slug")
        session.sandboxScenario = slug
        json(200, mapOf("session_id" to session.id, "scenario" to slug, "status" to "armed"))
    }
}
