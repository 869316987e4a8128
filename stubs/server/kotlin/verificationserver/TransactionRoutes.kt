/*
 * Transaction routes of the verification server's stand-in (as TransactionApi sends them): a VASP's transactions,
 * sent with a transaction token that the VASP's backend got from the server (here: TransactionDesk.issueToken),
 * kept per token and read back by id. A crypto transaction whose counterparty wallet no institution holds (a
 * self-hosted wallet) needs the customer to prove they hold that wallet: the transaction then waits with an
 * action_required of type wallet_ownership, whose widget (WalletRoutes.kt) decides it.
 */
package verificationserver

import com.google.gson.JsonObject
import java.time.Instant
import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.MockResponse

class TransactionToken(val token: String, val vaspName: String, val expiresAt: Long)

class KeptTransaction(val id: String, val token: String, val txnId: String, val payload: JsonObject, val widget: WalletWidget?) {
    val status: String
        get() = when {
            widget == null || widget.completedAt != null -> "Approved"
            widget.proofs.any { it.status == "IN_REVIEW" } -> "In Review"
            else -> "Awaiting User"
        }
}

class TransactionDesk {
    private val tokens = ConcurrentHashMap<String, TransactionToken>()
    val transactions = CopyOnWriteArrayList<KeptTransaction>()

    /** A token for [vaspName]'s transactions, as the server's API gives the VASP's backend. */
    fun issueToken(vaspName: String = "Stand-in VASP", ttlSeconds: Long = 3600): String =
        TransactionToken(UUID.randomUUID().toString().replace("-", ""), vaspName, System.currentTimeMillis() + ttlSeconds * 1000)
            .also { tokens[it.token] = it }.token

    internal fun token(value: String?): TransactionToken? = value?.let { tokens[it] }
}

private val desks = WeakHashMap<VerificationServer, TransactionDesk>()

/** The server's transaction tokens and transactions. */
val VerificationServer.transactions: TransactionDesk
    get() = synchronized(desks) { desks.getOrPut(this) { TransactionDesk() } }

fun RouteTable.transactionRoutes() {
    // DiditTransactionPayload as Gson writes it (txnId, info, counterparty, …) + fingerprint_v2 → the transaction
    post("/v1/transactions/") { call ->
        val token = call.transactionToken() ?: return@post call.tokenRefusal()
        val body = call.json
        val txnId = body.str("txnId")?.trim().orEmpty()
        val desk = call.server.transactions
        if (txnId.isEmpty()) return@post fieldError("txnId", "This field is required.")
        if (desk.transactions.any { it.token == token.token && it.txnId == txnId }) {
            return@post fieldError("txnId", "A transaction with this id already exists.")
        }
        val info = body.obj("info")
        info?.get("amount")?.takeIf { it.isJsonPrimitive }?.let { if (it.asDouble <= 0) return@post fieldError("info.amount", "Must be greater than zero.") }
        val counterparty = body.obj("counterparty")
        val wallet = counterparty?.obj("paymentMethod")?.str("accountId")
        val crypto = info?.str("currencyType").equals("crypto", ignoreCase = true) || info?.obj("cryptoParams") != null
        val selfHosted = crypto && counterparty?.obj("institutionInfo")?.size()?.let { it > 0 } != true
        val widget = if (selfHosted) {
            if (wallet.isNullOrBlank()) return@post fieldError("counterparty.paymentMethod.accountId", "The counterparty's wallet address is required.")
            val params = info?.obj("cryptoParams")
            val chain = params?.str("chain") ?: params?.str("network") ?: info?.str("currency")
                ?: return@post fieldError("info.currency", "The chain of the wallet is required.")
            call.server.travelRule.openWidget(chain, wallet, vaspName = token.vaspName)
        } else {
            null
        }
        val kept = KeptTransaction(UUID.randomUUID().toString(), token.token, txnId, body, widget)
        desk.transactions += kept
        call.server.log("transaction ${kept.id} ($txnId): ${kept.status}${widget?.let { ", wallet ownership of ${it.walletAddress}" } ?: ""}")
        json(201, kept.toJson())
    }

    get("/v1/transactions/{id}/") { call ->
        val token = call.transactionToken() ?: return@get call.tokenRefusal()
        val kept = call.server.transactions.transactions.firstOrNull { it.id == call.param("id") && it.token == token.token }
            ?: throw HttpError(404, "Transaction not found")
        json(200, kept.toJson())
    }
}

private fun KeptTransaction.toJson(): Map<String, Any?> {
    val travelRuleStatus = widget?.let {
        when (status) {
            "Approved" -> "COMPLETED"
            "In Review" -> "IN_REVIEW"
            else -> "AWAITING_WALLET_OWNERSHIP"
        }
    }
    return mapOf(
        "transaction_id" to id,
        "txn_id" to txnId,
        "status" to status,
        "travel_rule" to mapOf("required" to (widget != null), "status" to travelRuleStatus),
        "action_required" to widget?.takeIf { it.completedAt == null }?.let {
            mapOf(
                "type" to "wallet_ownership",
                "url" to "https://$WEB_HOST/travel-rule/widget/${it.token}/",
                "widget_session_id" to it.token,
                "status" to if (it.isExpired) "EXPIRED" else "PENDING",
                "expires_at" to Instant.ofEpochMilli(it.expiresAt).toString(),
            )
        },
    )
}

/** The live token of the X-Transaction-Token header, or null (then [tokenRefusal] says why). */
private fun Call.transactionToken(): TransactionToken? =
    server.transactions.token(header("X-Transaction-Token"))?.takeIf { System.currentTimeMillis() <= it.expiresAt }

private fun Call.tokenRefusal(): MockResponse =
    if (server.transactions.token(header("X-Transaction-Token")) != null) {
        json(401, mapOf("detail" to "Transaction token has expired", "code" to "token_expired"))
    } else {
        json(401, mapOf("detail" to "Invalid transaction token", "code" to "invalid_token"))
    }

private fun fieldError(field: String, message: String): MockResponse =
    json(400, mapOf("detail" to "$field: $message", field to listOf(message)))

private fun JsonObject.obj(key: String): JsonObject? = get(key)?.takeIf { it.isJsonObject }?.asJsonObject
private fun JsonObject.str(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString
