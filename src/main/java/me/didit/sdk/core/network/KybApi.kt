/*
 * Sends the KYB company-verification requests and turns each reply into a Result. Every public
 * call runs inside runApiCall and builds its request through DeviceFingerprintTransport, which
 * adds headers to every request and extra data to JSON or multipart bodies. The request runs
 * synchronously on the shared client, and handleResponse either decodes the body with Gson into
 * the expected class or throws ApiException with text from parseErrorMessage. kybUrl adds the
 * optional node_id, and every request reads DiditSdk.applicationContext.
 */
package me.didit.sdk.core.network

import android.util.Log
import com.google.gson.Gson
import me.didit.sdk.DiditSdk
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.models.kyb.KybCheckResponse
import me.didit.sdk.models.kyb.KybDocumentUploadResponse
import me.didit.sdk.models.kyb.KybKeyPeopleSubmitPayload
import me.didit.sdk.models.kyb.KybSearchPayload
import me.didit.sdk.models.kyb.KybSearchResponse
import me.didit.sdk.models.kyb.KybSelectPayload
import me.didit.sdk.models.kyb.KybSendPartyEmailPayload
import me.didit.sdk.models.kyb.KybSendPartyEmailResponse
import me.didit.sdk.models.kyb.KybSubmitPayload
import me.didit.sdk.models.NextStepResponse
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.File
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

/**
 * HTTP client for KYB (company verification) endpoints.
 */
object KybApi {

    /**
     * One client is shared by every call: connections may wait 30 seconds, and reads and writes 60
     * seconds each, which large document uploads rely on.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    private val gson = Gson()
    private val jsonMediaType = "application/json".toMediaType()

    /**
     * The serialized JSON is passed through DeviceFingerprintTransport.enrichJsonString before it
     * becomes the body, so the bytes sent can differ from gson.toJson(payload). Session-Token is
     * set before addHeaders adds its own headers.
     */
    private fun buildJsonRequest(url: String, json: String, sessionToken: String): Request {
        val ctx = DiditSdk.applicationContext
        val body = DeviceFingerprintTransport.enrichJsonString(json, ctx)
        return DeviceFingerprintTransport.addHeaders(
            Request.Builder()
                .url(url)
                .post(body.toRequestBody(jsonMediaType))
                .addHeader("Content-Type", "application/json")
                .addHeader("Session-Token", sessionToken),
            ctx
        ).build()
    }

    /**
     * The body is read once, because string() consumes it. That one text then serves the error
     * log, the error message and the Gson decode. A non-2xx status throws ApiException with the
     * parsed message. A 2xx reply with no body throws "Empty response body".
     */
    private fun <T> handleResponse(response: Response, clazz: Class<T>): T {
        val responseBody = response.body?.string()
        if (!response.isSuccessful) {
            if (SdkLogger.isEnabled()) {
                Log.e("DiditSDK", "[KybApi] Response ${response.code}: $responseBody")
            }
            val errorMessage = parseErrorMessage(responseBody, response.code)
            throw ApiException(response.code, errorMessage)
        }
        val nonNullBody = responseBody
            ?: throw ApiException(response.code, "Empty response body")
        return gson.fromJson(nonNullBody, clazz)
    }

    /**
     * The first matching key wins, in this order: non_field_errors as a list joined with ", ",
     * then detail, then message, then company_data flattened. Any other object has all its entries
     * flattened. For example, {"company_data":{"name":["Required"]}} gives "name: Required". The
     * reply {} flattens to blank and falls back to "Request failed with status 400" for a 400. A
     * body that is not a JSON object fails the parse or the cast and gets the same fallback.
     */
    private fun parseErrorMessage(responseBody: String?, statusCode: Int): String {
        if (responseBody == null) return "Request failed with status $statusCode"
        return try {
            @Suppress("UNCHECKED_CAST")
            val json = gson.fromJson(responseBody, Map::class.java) as Map<String, Any?>
            when {
                json["non_field_errors"] is List<*> -> (json["non_field_errors"] as List<*>).joinToString(", ")
                json["detail"] is String -> json["detail"] as String
                json["message"] is String -> json["message"] as String
                json["company_data"] is Map<*, *> -> (json["company_data"] as Map<*, *>)
                    .entries.joinToString("; ") { (k, v) ->
                        val value = if (v is List<*>) v.joinToString(", ") else v.toString()
                        "$k: $value"
                    }
                else -> json.entries.joinToString("; ") { (k, v) ->
                    val value = if (v is List<*>) v.joinToString(", ") else v.toString()
                    "$k: $value"
                }.ifBlank { "Request failed with status $statusCode" }
            }
        } catch (_: Exception) {
            "Request failed with status $statusCode"
        }
    }

    /** Appends the URL-encoded node_id query parameter when one is given. */
    private fun kybUrl(base: String, nodeId: String?): String =
        if (nodeId.isNullOrBlank()) base
        else base + "?node_id=" + URLEncoder.encode(nodeId, "UTF-8")

    /**
     * An ApiException is logged with its status code. Any other exception, such as an IO failure,
     * a timeout or a Gson parse error, is logged as a network error. Both become Result.failure
     * carrying the original exception, so callers can test for ApiException to read statusCode.
     */
    private suspend fun <T> runApiCall(block: suspend () -> T): Result<T> {
        return try {
            Result.success(block())
        } catch (e: ApiException) {
            if (SdkLogger.isEnabled()) {
                Log.e("DiditSDK", "[KybApi] API error ${e.statusCode}: ${e.message}")
            }
            Result.failure(e)
        } catch (e: Exception) {
            if (SdkLogger.isEnabled()) {
                Log.e("DiditSDK", "[KybApi] Network error: ${e.message}")
            }
            Result.failure(e)
        }
    }

    /** POST /v1/kyb/search/ */
    suspend fun kybSearch(
        sessionToken: String,
        payload: KybSearchPayload,
        nodeId: String? = null,
    ): Result<KybSearchResponse> = runApiCall {
        val json = gson.toJson(payload)
        val request = buildJsonRequest(kybUrl(ApiConfig.url("/v1/kyb/search/"), nodeId), json, sessionToken)
        // execute() blocks the current thread, and nothing here changes dispatcher, so the
        // caller's coroutine context carries the blocking call.
        handleResponse(okHttpClient.newCall(request).execute(), KybSearchResponse::class.java)
    }

    /** GET /v1/kyb/search/status/ */
    suspend fun kybSearchStatus(
        sessionToken: String,
        nodeId: String? = null,
    ): Result<KybSearchResponse> = runApiCall {
        // This GET has no body, so it gets no JSON enrichment and no Content-Type header; only the
        // fingerprint headers and Session-Token are added.
        val ctx = DiditSdk.applicationContext
        val request = DeviceFingerprintTransport.addHeaders(
            Request.Builder()
                .url(kybUrl(ApiConfig.url("/v1/kyb/search/status/"), nodeId))
                .get()
                .addHeader("Session-Token", sessionToken),
            ctx
        ).build()
        handleResponse(okHttpClient.newCall(request).execute(), KybSearchResponse::class.java)
    }

    /** POST /v1/kyb/select/ */
    suspend fun kybSelect(
        sessionToken: String,
        payload: KybSelectPayload,
        nodeId: String? = null,
    ): Result<KybCheckResponse> = runApiCall {
        val json = gson.toJson(payload)
        val request = buildJsonRequest(kybUrl(ApiConfig.url("/v1/kyb/select/"), nodeId), json, sessionToken)
        handleResponse(okHttpClient.newCall(request).execute(), KybCheckResponse::class.java)
    }

    /** POST /v1/kyb/send-party-email/ */
    suspend fun kybSendPartyEmail(
        sessionToken: String,
        payload: KybSendPartyEmailPayload,
    ): Result<KybSendPartyEmailResponse> = runApiCall {
        // The SDK language code fills locale only when it is null. A locale the caller supplies,
        // even an empty one, is sent unchanged. copy leaves the caller's payload object untouched.
        val enriched = if (payload.locale == null) {
            payload.copy(locale = DiditSdk.getLanguageCode())
        } else payload
        val json = gson.toJson(enriched)
        // This endpoint takes no nodeId, so kybUrl is not used and no node_id query is sent.
        val request = buildJsonRequest(ApiConfig.url("/v1/kyb/send-party-email/"), json, sessionToken)
        handleResponse(okHttpClient.newCall(request).execute(), KybSendPartyEmailResponse::class.java)
    }

    /** POST /v1/kyb/submit/ */
    suspend fun kybSubmit(
        sessionToken: String,
        payload: KybSubmitPayload,
        nodeId: String? = null,
    ): Result<NextStepResponse> = runApiCall {
        val json = gson.toJson(payload)
        val request = buildJsonRequest(kybUrl(ApiConfig.url("/v1/kyb/submit/"), nodeId), json, sessionToken)
        // Returns the shared NextStepResponse type rather than a KYB-specific model, as
        // kybSubmitKeyPeople does too.
        handleResponse(okHttpClient.newCall(request).execute(), NextStepResponse::class.java)
    }

    /** POST /v1/kyb/key-people/ */
    suspend fun kybSubmitKeyPeople(
        sessionToken: String,
        payload: KybKeyPeopleSubmitPayload,
        nodeId: String? = null,
    ): Result<NextStepResponse> = runApiCall {
        val json = gson.toJson(payload)
        val request = buildJsonRequest(kybUrl(ApiConfig.url("/v1/kyb/key-people/"), nodeId), json, sessionToken)
        handleResponse(okHttpClient.newCall(request).execute(), NextStepResponse::class.java)
    }

    /** POST /v1/kyb/documents/ (multipart) with an optional locale */
    suspend fun kybUploadDocuments(
        sessionToken: String,
        documents: List<File>,
        nodeId: String? = null,
        locale: String? = null,
    ): Result<KybDocumentUploadResponse> = runApiCall {
        val multipart = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
        // Every file becomes its own part under the same field name "documents". The media type is
        // picked by a case-insensitive extension test. For example, "SCAN.PDF" maps to
        // application/pdf, while "photo.heic" or a name with no extension falls to image/jpeg.
        documents.forEach { file ->
            val mediaType = when {
                file.name.endsWith(".pdf", ignoreCase = true) -> "application/pdf"
                file.name.endsWith(".png", ignoreCase = true) -> "image/png"
                file.name.endsWith(".webp", ignoreCase = true) -> "image/webp"
                else -> "image/jpeg"
            }.toMediaType()
            // asRequestBody reads the file when the request is written, so each file must still
            // exist and be readable when execute runs.
            multipart.addFormDataPart("documents", file.name, file.asRequestBody(mediaType))
        }
        // A null locale adds no part at all, so the server sees no locale field.
        if (locale != null) {
            multipart.addFormDataPart("locale", locale)
        }
        val ctx = DiditSdk.applicationContext
        // For multipart requests the fingerprint data goes in as form parts rather than JSON
        // enrichment. This must happen before multipart.build() below, since parts added after
        // build are not sent.
        DeviceFingerprintTransport.addMultipartPayload(multipart, ctx)
        val request = DeviceFingerprintTransport.addHeaders(
            Request.Builder()
                .url(kybUrl(ApiConfig.url("/v1/kyb/documents/"), nodeId))
                .post(multipart.build())
                .addHeader("Session-Token", sessionToken),
            ctx
        ).build()
        // The upload reply is decoded like the JSON calls, so error handling and the empty-body
        // check are the same here.
        handleResponse(okHttpClient.newCall(request).execute(), KybDocumentUploadResponse::class.java)
    }
}
