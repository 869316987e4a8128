/*
 * Sends the SDK's email and phone one-time-code requests to the verification backend and turns the
 * HTTP replies into typed results. Each public suspend call builds a map body and passes it to
 * buildJsonRequest, which merges in device fingerprint data, adds the session token and device
 * headers, and posts JSON. The request runs synchronously on the shared OkHttp client.
 * handleResponse then decodes the reply or throws ApiException, and runApiCall turns any thrown
 * Exception into a failed Result.
 */
package me.didit.sdk.core.network

import android.os.Build
import android.util.Log
import me.didit.sdk.DiditSdk
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.models.NextStepResponse
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

internal object VerificationApi {

    /**
     * One client serves every call so connections are reused; connecting may take up to 30 s, and
     * each read or write up to 60 s.
     */
    internal val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    private val gson = Gson()
    private val jsonMediaType = "application/json".toMediaType()

    // ── Helper: Build JSON Request ──────────────────────────────────────

    internal fun buildJsonRequest(
        url: String,
        body: Map<String, Any>,
        sessionToken: String,
        deviceId: String
    ): Request {
        val applicationContext = DiditSdk.applicationContext
        // Enrichment happens before serialization so the fingerprint fields land in the same JSON
        // object as the caller's keys.
        val enrichedBody = DeviceFingerprintTransport.enrichJsonPayload(body, applicationContext)
        val json = gson.toJson(enrichedBody)

        return DeviceFingerprintTransport.addHeaders(
            Request.Builder()
                .url(url)
                .post(json.toRequestBody(jsonMediaType))
                .addHeader("Content-Type", "application/json")
                .addHeader("Session-Token", sessionToken),
            applicationContext,
            deviceId
        ).build()
    }

    // ── Helper: Handle Response ─────────────────────────────────────────

    internal fun <T> handleResponse(response: Response, clazz: Class<T>): T {
        // string() consumes the body, so it is read once, before the success check, and that one
        // text feeds both the error parser and the Gson decode.
        val responseBody = response.body?.string()
        if (!response.isSuccessful) {
            val message = parseErrorMessage(responseBody, response.code)
            throw ApiException(response.code, message)
        }
        // A successful status with no body still fails, here carrying the real status code, e.g.
        // 200 with "Empty response body".
        if (responseBody == null) {
            throw ApiException(response.code, "Empty response body")
        }
        return gson.fromJson(responseBody, clazz)
    }

    /**
     * Example: a 400 with body {"email":["Enter a valid email."]} yields "Enter a valid email."; a
     * non-JSON body such as an HTML page makes Gson throw, and the catch returns the generic
     * status text.
     */
    private fun parseErrorMessage(responseBody: String?, statusCode: Int): String {
        if (responseBody == null) return "Request failed with status $statusCode"
        return try {
            // A body that decodes to null fails the !! check, and that exception also falls
            // through to the generic message.
            val map = gson.fromJson(responseBody, Map::class.java)!!
            // First usable message wins: detail, then the first field error of phone_number, email, code
            map["detail"] as? String
                ?: (map["phone_number"] as? List<*>)?.firstOrNull()?.toString()
                ?: (map["email"] as? List<*>)?.firstOrNull()?.toString()
                ?: (map["code"] as? List<*>)?.firstOrNull()?.toString()
                ?: "Request failed with status $statusCode"
        } catch (_: Exception) {
            "Request failed with status $statusCode"
        }
    }

    // ── Helper: Wrap suspend in Result ───────────────────────────────────

    private suspend fun <T> runApiCall(block: suspend () -> T): Result<T> {
        // ApiException failures are logged with their status code; anything else, such as an
        // IOException from execute(), is logged as a network error. Logging happens only when
        // SdkLogger is enabled, and the exception is returned in the Result either way.
        return try {
            Result.success(block())
        } catch (e: ApiException) {
            if (SdkLogger.isEnabled()) Log.e("DiditSDK", "[VerificationApi] API error ${e.statusCode}: ${e.message}")
            Result.failure(e)
        } catch (e: Exception) {
            if (SdkLogger.isEnabled()) Log.e("DiditSDK", "[VerificationApi] Network error: ${e.message}")
            Result.failure(e)
        }
    }

    // ── Email Verification ──────────────────────────────────────────────

    suspend fun emailVerify(
        sessionToken: String,
        email: String,
        locale: String,
        deviceId: String
    ): Result<EmailVerifyResponse> = runApiCall {
        val body = mapOf("email" to email, "locale" to locale)
        val request = buildJsonRequest(
            url = ApiConfig.url("/v1/email/verify/"),
            body = body,
            sessionToken = sessionToken,
            deviceId = deviceId
        )
        // execute() blocks the current thread and runApiCall does not change dispatcher, so
        // callers need to invoke these functions from a context where blocking is allowed.
        val response = okHttpClient.newCall(request).execute()
        handleResponse(response, EmailVerifyResponse::class.java)
    }

    suspend fun emailVerifyCheck(
        sessionToken: String,
        email: String,
        code: String,
        locale: String,
        deviceId: String
    ): Result<NextStepResponse> = runApiCall {
        // The check step sends the same email along with the code; a success returns a
        // NextStepResponse instead of EmailVerifyResponse.
        val body = mapOf("email" to email, "code" to code, "locale" to locale)
        val request = buildJsonRequest(
            url = ApiConfig.url("/v1/email/verify/check/"),
            body = body,
            sessionToken = sessionToken,
            deviceId = deviceId
        )
        val response = okHttpClient.newCall(request).execute()
        handleResponse(response, NextStepResponse::class.java)
    }

    // ── Phone Verification ──────────────────────────────────────────────

    suspend fun phoneVerify(
        sessionToken: String,
        phoneNumber: String,
        locale: String,
        preferredChannel: String,
        deviceId: String
    ): Result<PhoneVerifyResponse> = runApiCall {
        // Only the phone start request puts device details in the body itself, including deviceId,
        // which buildJsonRequest also passes to the header step; app_version is a fixed string.
        val body = mapOf(
            "phone_number" to phoneNumber,
            "locale" to locale,
            "preferred_channel" to preferredChannel,
            "device_id" to deviceId,
            "device_platform" to "android",
            "device_model" to Build.MODEL,
            "os_version" to Build.VERSION.RELEASE,
            "app_version" to "1.0.0"
        )
        val request = buildJsonRequest(
            url = ApiConfig.url("/v1/phone/verify/"),
            body = body,
            sessionToken = sessionToken,
            deviceId = deviceId
        )
        val response = okHttpClient.newCall(request).execute()
        handleResponse(response, PhoneVerifyResponse::class.java)
    }

    suspend fun phoneVerifyCheck(
        sessionToken: String,
        phoneNumber: String,
        code: String,
        locale: String,
        deviceId: String
    ): Result<NextStepResponse> = runApiCall {
        val body = mapOf("phone_number" to phoneNumber, "code" to code, "locale" to locale)
        val request = buildJsonRequest(
            url = ApiConfig.url("/v1/phone/verify/check/"),
            body = body,
            sessionToken = sessionToken,
            deviceId = deviceId
        )
        val response = okHttpClient.newCall(request).execute()
        handleResponse(response, NextStepResponse::class.java)
    }
}
