/*
 * Uploads one Document AI file as a multipart POST carrying the session token and device
 * fingerprint data. It then turns the server's reply into three observable states: whether an
 * upload is running, which document keys count as uploaded, and a localized rejection or error
 * message. A valid reply naming a step other than DOCUMENT_AI updates the shared session step data
 * and then calls onComplete. A rejection produces a message, and any other failure re-reads the
 * session's step through StepRecovery.
 */
package me.didit.sdk.features.documentai

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import me.didit.sdk.DiditSdk
import me.didit.sdk.R
import me.didit.sdk.core.network.ApiClient
import me.didit.sdk.core.network.ApiConfig
import me.didit.sdk.core.network.DeviceFingerprintTransport
import me.didit.sdk.core.network.StepRecovery
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.session.DocumentAiRejection
import me.didit.sdk.models.session.SessionCurrentStep
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Manages document uploads for the Document AI step.
 *
 * Uploads documents by key and tracks which document keys have been uploaded.
 *
 * POST /v3/document-ai/documents/ (multipart: document_key + locale + file)
 */
internal class DocumentAiUploadManager(private val context: Context) {

    /**
     * Set at the start of every upload and cleared on each exit path before any message or
     * recovery work.
     */
    private val _isUploading = MutableStateFlow(false)
    val isUploading: StateFlow<Boolean> = _isUploading.asStateFlow()

    /**
     * Replaced wholesale by the server's list when the reply carries one; otherwise grows by the
     * uploaded key.
     */
    private val _completedKeys = MutableStateFlow<Set<String>>(emptySet())
    val completedKeys: StateFlow<Set<String>> = _completedKeys.asStateFlow()

    private val _rejectionMessage = MutableStateFlow<String?>(null)
    val rejectionMessage: StateFlow<String?> = _rejectionMessage.asStateFlow()

    /**
     * Invoked from inside withContext(Dispatchers.IO), so callers that touch UI state must switch
     * threads themselves.
     */
    var onComplete: ((SessionCurrentStep) -> Unit)? = null

    /**
     * Connecting may take up to 30 seconds, while sending the file and reading the reply may each
     * take up to two minutes.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .build()

    private val gson = Gson()

    /**
     * Affects only the filename of the file part, since the media type is still sent as given. For
     * example, "image/heic" yields "document.jpg" with an image/heic content type.
     */
    private fun fileExtension(mimeType: String): String = when (mimeType) {
        "image/png" -> "png"
        "image/webp" -> "webp"
        "image/tiff" -> "tiff"
        "application/pdf" -> "pdf"
        else -> "jpg"
    }

    /**
     * Upload a document for the given document_key.
     */
    suspend fun uploadDocument(
        documentKey: String,
        data: ByteArray,
        mimeType: String,
    ) = withContext(Dispatchers.IO) {
        _isUploading.value = true

        val token = ApiClient.getSessionToken()
        if (token == null) {
            if (SdkLogger.isEnabled()) {
                Log.e(
                    "DiditSDK",
                    "[DocumentAiUploadManager] No session token available"
                )
            }
            _isUploading.value = false
            _rejectionMessage.value = context.getString(
                R.string.upload_error_no_session,
            )
            // No request is sent, and the message stays until clearRejection, reset or a later
            // upload changes it.
            return@withContext
        }

        try {
            val ext = fileExtension(mimeType)
            val requestBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("document_key", documentKey)
                .addFormDataPart("locale", DiditSdk.getLanguageCode())
                .addFormDataPart(
                    "document",
                    "document.$ext",
                    data.toRequestBody(mimeType.toMediaType()),
                )
                .also { DeviceFingerprintTransport.addMultipartPayload(it, context) }
                .build()

            val url = ApiConfig.url("/v3/document-ai/documents/")
            val request = DeviceFingerprintTransport.addHeaders(
                Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .addHeader("Session-Token", token),
                context,
            ).build()

            if (SdkLogger.isEnabled()) {
                Log.d("DiditSDK", "[DocumentAiUploadManager] Uploading document to $url")
            }

            // execute() blocks the thread, which is why the whole method runs on the IO
            // dispatcher.
            val response = okHttpClient.newCall(request).execute()
            val body = response.body?.string()
            _isUploading.value = false

            if (response.isSuccessful && body != null) {
                val nextResponse = gson.fromJson(body, NextStepResponse::class.java)
                // Applied before the validity check, so a rejected upload can still refresh the
                // uploaded-key set.
                nextResponse.uploadedDocumentKeys?.let { _completedKeys.value = it.toSet() }
                // An invalid reply with a rejection shows its message. Without a rejection, the
                // outcome is treated as ambiguous and rechecked.
                if (!nextResponse.valid) {
                    val rejection = nextResponse.rejection
                    if (rejection != null) {
                        _rejectionMessage.value = buildRejectionMessage(rejection)
                    } else {
                        recoverAfterAmbiguousFailure()
                    }
                    return@withContext
                }
                // Used as a fallback when the server sends no list: {"a"} plus "b" gives
                // {"a","b"}, and a repeated key leaves the set unchanged.
                if (nextResponse.uploadedDocumentKeys == null) {
                    _completedKeys.value = _completedKeys.value + documentKey
                }
                _rejectionMessage.value = null
                val nextStep = nextResponse.nextStepEnum
                // Staying on DOCUMENT_AI means more documents are expected, so no callback fires.
                if (nextStep != SessionCurrentStep.DOCUMENT_AI) {
                    // Session data is updated first, so the callback sees the new step data.
                    updateSessionFromResponse(nextResponse)
                    onComplete?.invoke(nextStep)
                }
            } else {
                // A non-2xx status or a missing body goes to recovery instead of showing an error
                // straight away.
                recoverAfterAmbiguousFailure()
            }
        } catch (e: Exception) {
            if (SdkLogger.isEnabled()) {
                Log.e("DiditSDK", "[DocumentAiUploadManager] Upload failed: ${e.message}")
            }
            _isUploading.value = false
            recoverAfterAmbiguousFailure()
        }
    }

    private fun buildRejectionMessage(rejection: DocumentAiRejection): String {
        // Only the first reason picks the text, and an empty reasons list falls to the generic
        // message.
        val base = when (rejection.reasons.firstOrNull()) {
            "DOCUMENT_AI_MISSING_REQUIRED_FIELDS" -> context.getString(
                R.string.document_ai_retry_missing_fields,
                rejection.missingFields.joinToString(", "),
            )
            "DOCUMENT_AI_UNSUPPORTED_FILE" -> context.getString(
                R.string.document_ai_retry_unsupported_file,
            )
            "DOCUMENT_AI_UNREADABLE_DOCUMENT" -> context.getString(
                R.string.document_ai_retry_unreadable,
            )
            else -> context.getString(R.string.document_ai_retry_generic)
        }
        // With zero or negative retries, no count is appended. With 1, the singular string is
        // used, and with 3, the plural one, giving "base retries".
        if (rejection.retriesLeft <= 0) return base
        val retries = if (rejection.retriesLeft == 1) {
            context.getString(R.string.document_ai_retry_attempt_left, rejection.retriesLeft)
        } else {
            context.getString(R.string.document_ai_retry_attempts_left, rejection.retriesLeft)
        }
        return "$base $retries"
    }

    fun clearRejection() {
        _rejectionMessage.value = null
    }

    // Re-reads the session's current step; completes if it has moved on, otherwise shows an upload error.
    private suspend fun recoverAfterAmbiguousFailure() {
        // Clears any earlier message so stale text is not shown while the step is re-read.
        _rejectionMessage.value = null
        val recovery = StepRecovery.refreshCurrentStepUntilSuccess("document_ai_upload")
        val step = recovery.currentStep
        // A moved-on step completes without calling updateSessionFromResponse, since there is no
        // upload reply to apply.
        if (step != SessionCurrentStep.DOCUMENT_AI) {
            onComplete?.invoke(step)
        } else {
            _rejectionMessage.value = context.getString(R.string.document_ai_upload_error)
        }
    }

    private fun updateSessionFromResponse(response: NextStepResponse) {
        // Does nothing when no session step data is held yet.
        DiditSdk.sessionStepData?.let { DiditSdk.updateSessionStepData(response.applyTo(it)) }
    }

    /**
     * Clears only the observable state, leaving onComplete set and not stopping an upload already
     * running.
     */
    fun reset() {
        _isUploading.value = false
        _completedKeys.value = emptySet()
        _rejectionMessage.value = null
    }
}
