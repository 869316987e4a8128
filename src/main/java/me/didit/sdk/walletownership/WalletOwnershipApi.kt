/*
 * Calls the travel-rule widget endpoints over one shared OkHttp client. Each public suspend method
 * builds its URL from a base URL and token, then builds a GET, JSON POST or multipart POST
 * request. It adds device fingerprint headers and passes the request to execute on Dispatchers.IO.
 * execute runs the call, turns transport failures, 404, 410 and other non-2xx codes into
 * WalletOwnershipException subclasses, and parses the body with the shared Gson into the requested
 * class.
 */
package me.didit.sdk.walletownership

import android.util.Log
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.didit.sdk.DiditSdk
import me.didit.sdk.core.network.DeviceFingerprintTransport
import me.didit.sdk.core.utils.SdkLogger
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.TimeUnit

/**
 * Thin `OkHttp` wrapper for the Travel Rule wallet-ownership widget endpoints.
 *
 * Device fingerprint headers are applied to every request.
 */
object WalletOwnershipApi {

    /**
     * A single client serves every call, with a 30 second connect timeout and 60 seconds each for
     * reads and writes.
     */
    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    internal val gson = Gson()
    internal val jsonMediaType: MediaType = "application/json".toMediaType()

    // region URL helpers

    private fun normalized(baseUrl: String): String = baseUrl.trimEnd('/')

    /**
     * All trailing slashes are stripped from the base first, so "api" and "api//" both give
     * "api/v3/travel-rule/widget/{token}/". The closing slash is kept because the proofs and
     * verify paths append directly to it.
     */
    internal fun widgetUrl(baseUrl: String, token: String): String =
        "${normalized(baseUrl)}/v3/travel-rule/widget/$token/"

    internal fun proofsUrl(baseUrl: String, token: String): String =
        "${widgetUrl(baseUrl, token)}proofs/"

    /**
     * With token "t" and proofId "p" this yields
     * "{base}/v3/travel-rule/widget/t/proofs/p/verify/".
     */
    internal fun verifyUrl(baseUrl: String, token: String, proofId: String): String =
        "${proofsUrl(baseUrl, token)}$proofId/verify/"

    // endregion

    // region Headers

    /** Adds the device fingerprint headers to a request builder. */
    internal fun Request.Builder.withHeaders(): Request {
        // The context is read from DiditSdk on each request, not held by this object.
        val context = DiditSdk.applicationContext
        // The headers go on last, after the URL, method and body are set, and the builder is
        // turned into the final Request here.
        return DeviceFingerprintTransport.addHeaders(this, context).build()
    }

    // endregion

    // region Endpoints

    suspend fun context(baseUrl: String, token: String): WalletOwnershipContext =
        withContext(Dispatchers.IO) {
            // Every endpoint switches to Dispatchers.IO because execute blocks its thread until
            // the response arrives.
            val request = Request.Builder()
                .url(widgetUrl(baseUrl, token))
                .get()
                .withHeaders()
            execute(request, WalletOwnershipContext::class.java)
        }

    suspend fun initiateProof(
        baseUrl: String,
        token: String,
        method: WalletProofMethod,
    ): WalletProofInitiateResponse = withContext(Dispatchers.IO) {
        // The method is sent as its raw string in a one-key object, {"method": raw}, not as the
        // enum name.
        val body = gson.toJson(mapOf("method" to method.raw))
            .toRequestBody(jsonMediaType)
        val request = Request.Builder()
            .url(proofsUrl(baseUrl, token))
            .post(body)
            .addHeader("Content-Type", "application/json")
            .withHeaders()
        execute(request, WalletProofInitiateResponse::class.java)
    }

    suspend fun verifyProof(
        baseUrl: String,
        token: String,
        proofId: String,
        payload: Map<String, Any?>,
    ): WalletProofVerifyResponse = withContext(Dispatchers.IO) {
        // The caller's map is serialized as given, with no keys added or checked here.
        val body = gson.toJson(payload)
            .toRequestBody(jsonMediaType)
        val request = Request.Builder()
            .url(verifyUrl(baseUrl, token, proofId))
            .post(body)
            .addHeader("Content-Type", "application/json")
            .withHeaders()
        // This and verifyScreenshot post to the same verify URL and parse the same response type;
        // only the body differs.
        execute(request, WalletProofVerifyResponse::class.java)
    }

    suspend fun verifyScreenshot(
        baseUrl: String,
        token: String,
        proofId: String,
        imageBytes: ByteArray,
        fileName: String,
    ): WalletProofVerifyResponse = withContext(Dispatchers.IO) {
        // The image is sent as one form part named "file" and is always labelled image/jpeg,
        // whatever fileName says.
        val multipart = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart(
                "file",
                fileName,
                imageBytes.toRequestBody("image/jpeg".toMediaType()),
            )
            .build()
        // No Content-Type header is added here, because the multipart body supplies its own,
        // including the boundary.
        val request = Request.Builder()
            .url(verifyUrl(baseUrl, token, proofId))
            .post(multipart)
            .withHeaders()
        execute(request, WalletProofVerifyResponse::class.java)
    }

    // endregion

    // region Internal execution

    private fun <T> execute(request: Request, type: Class<T>): T {
        val response = try {
            okHttpClient.newCall(request).execute()
        } catch (e: Exception) {
            // Any failure before a response exists, such as a timeout or an unreachable host,
            // becomes Network with the original message or "Network error".
            throw WalletOwnershipException.Network(e.message ?: "Network error")
        }

        return response.use {
            // The body is read before the status is checked, and use closes the response on every
            // exit path, including the throws.
            val bodyText = it.body?.string()
            // 404 and 410 are matched first, so they surface as NotFound and Expired rather than
            // as the generic HTTP error.
            when (it.code) {
                404 -> throw WalletOwnershipException.NotFound()
                410 -> throw WalletOwnershipException.Expired()
            }
            if (!it.isSuccessful) {
                if (SdkLogger.isEnabled()) {
                    Log.e("DiditSDK", "[WalletOwnershipApi] ${request.url} failed ${it.code}")
                }
                // Any other non-2xx code, for example 500, becomes Network with the message "HTTP
                // error: 500".
                throw WalletOwnershipException.Network("HTTP error: ${it.code}")
            }
            // Malformed JSON or a type mismatch becomes Network "Unexpected response", and the
            // parser's exception is not carried along.
            try {
                gson.fromJson(bodyText, type)
            } catch (e: Exception) {
                throw WalletOwnershipException.Network("Unexpected response")
            }
        }
    }

    // endregion
}
