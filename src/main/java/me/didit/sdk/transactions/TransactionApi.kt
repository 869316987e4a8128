/*
 * Sends transaction payloads to the server and reads transaction state back over OkHttp, running
 * the blocking work on the IO dispatcher. submit serializes the payload with Gson, passes the JSON
 * through DeviceFingerprintTransport and POSTs it. fetch issues a GET for one id. Both pass their
 * request builder through DeviceFingerprintTransport.addHeaders with the X-Transaction-Token
 * header set, then share execute. execute turns transport failures and non-2xx statuses into
 * DiditTransactionException subtypes and parses successful bodies into DiditTransactionResult. One
 * client and one Gson instance are reused by every call.
 */
package me.didit.sdk.transactions

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.didit.sdk.DiditSdk
import me.didit.sdk.core.network.DeviceFingerprintTransport
import me.didit.sdk.core.utils.SdkLogger
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** HTTP client for transaction APIs. */
internal object TransactionApi {

    /**
     * A single shared client lets every submit and fetch reuse the same connection pool. Reads and
     * writes get twice the connect timeout.
     */
    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    private val gson: Gson = Gson()
    private val jsonMediaType = "application/json".toMediaType()

    fun normalizedBaseUrl(baseUrl: String): String =
        baseUrl.trimEnd('/')

    /**
     * The trailing slash is kept on purpose, so fetch produces ".../v1/transactions/abc/" by
     * appending the id and another slash.
     */
    private fun transactionsUrl(baseUrl: String): String =
        "${normalizedBaseUrl(baseUrl)}/v1/transactions/"

    suspend fun submit(
        baseUrl: String,
        transactionToken: String,
        payload: DiditTransactionPayload,
    ): DiditTransactionResult = withContext(Dispatchers.IO) {
        val context = DiditSdk.applicationContext
        val body = DeviceFingerprintTransport.enrichJsonString(
            gson.toJson(payload),
            context,
        ).toRequestBody(jsonMediaType)

        val request = DeviceFingerprintTransport.addHeaders(
            Request.Builder()
                .url(transactionsUrl(baseUrl))
                .post(body)
                .addHeader("Content-Type", "application/json")
                .addHeader("X-Transaction-Token", transactionToken),
            context,
        ).build()

        execute(request)
    }

    suspend fun fetch(
        baseUrl: String,
        transactionToken: String,
        transactionId: String,
    ): DiditTransactionResult = withContext(Dispatchers.IO) {
        val context = DiditSdk.applicationContext
        val request = DeviceFingerprintTransport.addHeaders(
            Request.Builder()
                .url("${transactionsUrl(baseUrl)}$transactionId/")
                .get()
                .addHeader("X-Transaction-Token", transactionToken),
            context,
        ).build()

        execute(request)
    }

    private fun execute(request: Request): DiditTransactionResult {
        // Any exception from the blocking call, such as an I/O error or a timeout, is rethrown as
        // Network wrapping the original.
        val response = try {
            okHttpClient.newCall(request).execute()
        } catch (e: Exception) {
            throw DiditTransactionException.Network(e)
        }
        // use closes the response on both the throwing path and the returning path.
        response.use { res ->
            val body = res.body?.string()
            if (!res.isSuccessful) {
                if (SdkLogger.isEnabled()) {
                    Log.e("DiditSDK", "[TransactionApi] ${request.url} failed with status ${res.code}")
                }
                throw transactionError(res.code, body)
            }
            return parseResult(body)
        }
    }

    /**
     * Returns null for a null body, for unparsable text, and for JSON that is not an object, such
     * as "[]".
     */
    private fun parseObject(body: String?): JsonObject? =
        try {
            body?.let {
                val element = JsonParser.parseString(it)
                element?.takeIf { json -> json.isJsonObject }?.asJsonObject
            }
        } catch (_: Exception) {
            null
        }

    private fun parseResult(responseBody: String?): DiditTransactionResult {
        val json = parseObject(responseBody)
            ?: throw DiditTransactionException.Network(IllegalStateException("Empty transaction response"))

        // Falls back to "uuid" when transaction_id is absent, JSON null or not a primitive.
        val transactionId = json.string("transaction_id")
            ?: json.string("uuid")
            ?: throw DiditTransactionException.Network(
                IllegalStateException("Transaction response missing transaction_id"),
            )

        val travelRule = json.get("travel_rule")?.takeIf { it.isJsonObject }?.asJsonObject
        val actionRequiredJson = json.get("action_required")?.takeIf { it.isJsonObject }?.asJsonObject

        // The whole action is dropped when its type is missing. Every other field may be null.
        val actionRequired = actionRequiredJson?.let { action ->
            val type = action.string("type") ?: return@let null
            DiditTransactionActionRequired(
                type = type,
                url = action.string("url"),
                sessionId = action.string("session_id"),
                sessionToken = action.string("session_token"),
                status = action.string("status"),
                widgetSessionId = action.string("widget_session_id"),
                expiresAt = action.string("expires_at"),
            )
        }

        val result = DiditTransactionResult(
            transactionId = transactionId,
            status = json.string("status"),
            travelRuleStatus = json.string("travel_rule_status")
                ?: travelRule?.string("status"),
            actionRequired = actionRequired,
        )

        if (SdkLogger.isEnabled()) {
            Log.i(
                "DiditSDK",
                "[TransactionApi] ${result.transactionId} status=${result.status} " +
                    "action=${result.actionRequired?.type ?: "none"}",
            )
        }

        return result
    }

    /**
     * Returns null for missing keys, JSON null, objects and arrays. Numbers and booleans come back
     * as text, so 5 becomes "5".
     */
    private fun JsonObject.string(key: String): String? =
        get(key)?.takeIf { it.isJsonPrimitive }?.asString

    private fun transactionError(statusCode: Int, responseBody: String?): DiditTransactionException {
        val json = parseObject(responseBody)
        val detail = json?.let { it.string("detail") ?: it.string("message") }
        // The message comes from detail first, then message, then the raw body if it is not blank,
        // and finally falls back to "HTTP error: 500" for a 500 response.
        val message = detail
            ?: responseBody?.takeIf { it.isNotBlank() }
            ?: "HTTP error: $statusCode"

        return when (statusCode) {
            // Validation receives the whole body as a map, which is empty when the body is not a
            // JSON object.
            400, 422 -> DiditTransactionException.Validation(toMap(json), message)
            401, 403 -> {
                // Only the server-provided detail and code decide whether the token expired
                val combined = listOfNotNull(detail, json?.string("code")).joinToString(" ")
                // A 401 with code "token_expired" gives ExpiredToken. A plain-text body saying
                // "expired" gives InvalidToken, because detail is then null.
                if (combined.contains("expired", ignoreCase = true)) {
                    DiditTransactionException.ExpiredToken(message)
                } else {
                    DiditTransactionException.InvalidToken(message)
                }
            }
            else -> DiditTransactionException.Network(IllegalStateException(message))
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun toMap(json: JsonObject?): Map<String, Any?> {
        if (json == null) return emptyMap()
        // With a raw Map target, Gson returns JSON numbers as Double, so a value of 3 arrives as
        // 3.0.
        return gson.fromJson(json, Map::class.java) as Map<String, Any?>
    }
}
