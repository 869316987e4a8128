/*
 * Uploads a proof-of-address file (image or PDF) as a multipart form to the POA OCR endpoint and
 * reports the outcome through state flows. uploadDocument stores its arguments, then performUpload
 * runs on the IO dispatcher: it sends a hash event, builds the form with mime type, locale,
 * optional password, file and device fingerprint, and posts it with the session token. A valid
 * response updates session step data and emits Success. 4xx responses go to handleErrorResponse,
 * which may raise needsPassword for PDFs. 5xx, empty or invalid bodies and exceptions re-fetch the
 * current step, which yields Error or Advanced. retryWithPassword resends the stored bytes, so it
 * only uploads after uploadDocument has run.
 */
package me.didit.sdk.features.poa

import android.content.Context
import android.util.Log
import me.didit.sdk.DiditSdk
import me.didit.sdk.R
import me.didit.sdk.core.network.ApiClient
import me.didit.sdk.core.network.ApiConfig
import me.didit.sdk.core.network.DeviceFingerprintTransport
import me.didit.sdk.core.network.EventService
import me.didit.sdk.core.network.StepRecovery
import me.didit.sdk.core.utils.ErrorMapping
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.features.document.upload.UploadStatusState
import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.SessionEventComponent
import me.didit.sdk.models.SessionEventStep
import me.didit.sdk.models.session.POADocumentType
import me.didit.sdk.models.session.SessionCurrentStep
import com.google.gson.Gson
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.TimeUnit

/**
 * POA document upload logic.
 *
 * Manages upload status, password-protected PDF handling, and metadata.
 */
class PoaUploadManager(private val context: Context) {

    /**
     * Moves Idle → Uploading → Processing → Success, Error or Advanced; it drops back to Idle when
     * a password is requested.
     */
    private val _uploadStatus = MutableStateFlow<UploadStatusState>(UploadStatusState.Idle)
    val uploadStatus: StateFlow<UploadStatusState> = _uploadStatus.asStateFlow()

    // Password handling
    private val _needsPassword = MutableStateFlow(false)
    /**
     * Becomes true only for a non-5xx error on a PDF upload whose detail matches a password
     * pattern; retryWithPassword, reset and resetPasswordState clear it.
     */
    val needsPassword: StateFlow<Boolean> = _needsPassword.asStateFlow()

    private val _isIncorrectPassword = MutableStateFlow(false)
    /**
     * True when the password prompt follows an attempt that already carried a password: a first
     * upload with no password gives false, and a retry with a wrong one gives true.
     */
    val isIncorrectPassword: StateFlow<Boolean> = _isIncorrectPassword.asStateFlow()

    // Store last upload params for retry with password
    private var lastUploadParams: UploadParams? = null

    // Metadata used to look up the configured document age
    var selectedCountryCode: String? = null
    /**
     * Read only by getConfiguredAgeMonths, and both fields must be set before the expiry message
     * can fall back to the configured age.
     */
    var selectedDocumentType: POADocumentType? = null

    /**
     * Matched case-insensitively as substrings of the error detail, so "PDF is Encrypted" matches
     * "encrypted".
     */
    private val passwordErrorPatterns = listOf("encrypted", "password", "pdf_password_required", "decrypted")

    /**
     * Holds the original bytes and mime type for retryWithPassword; the stored password is not
     * reused, because a retry passes its own.
     */
    data class UploadParams(
        val data: ByteArray,
        val mimeType: String,
        val password: String?
    )

    /**
     * A call can block for up to 30 s to connect and 120 s per read or write, which is why
     * performUpload runs on Dispatchers.IO.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .build()

    private val gson = Gson()

    /**
     * Also drops the stored bytes, so a later retryWithPassword sends nothing and just sets Idle.
     */
    fun reset() {
        _uploadStatus.value = UploadStatusState.Idle
        lastUploadParams = null
        _needsPassword.value = false
        _isIncorrectPassword.value = false
    }

    /**
     * Leaves status and lastUploadParams untouched, so a retry with a password still has the
     * original file.
     */
    fun resetPasswordState() {
        _needsPassword.value = false
        _isIncorrectPassword.value = false
    }

    /**
     * Upload document from raw bytes with metadata.
     */
    suspend fun uploadDocument(data: ByteArray, mimeType: String, password: String? = null) {
        // Stored before the attempt, so a failed upload can still be resent with a password.
        lastUploadParams = UploadParams(data, mimeType, password)
        performUpload(data, mimeType, password)
    }

    /**
     * Upload a sandbox sample image as the document; the bytes are always sent as image/jpeg.
     */
    suspend fun setSample(data: ByteArray) {
        // Goes through uploadDocument so the sample is also retryable; since it is not a PDF, the
        // uploaded event carries its bytes.
        uploadDocument(data, "image/jpeg")
    }

    /**
     * Retry upload with password for encrypted PDFs.
     */
    suspend fun retryWithPassword(password: String) {
        val params = lastUploadParams
        // With no earlier upload, no request is made.
        if (params == null) {
            _uploadStatus.value = UploadStatusState.Idle
            return
        }
        _needsPassword.value = false
        _isIncorrectPassword.value = false
        // Same bytes and mime type, new password.
        performUpload(params.data, params.mimeType, password)
    }

    /**
     * execute() below is synchronous, hence the IO context; the status flows are written from this
     * thread.
     */
    private suspend fun performUpload(data: ByteArray, mimeType: String, password: String?) = withContext(Dispatchers.IO) {
        _uploadStatus.value = UploadStatusState.Uploading

        val sessionToken = ApiClient.getSessionToken()
        // A missing token gives a direct Error, with no step recovery and no failure event.
        if (sessionToken == null) {
            if (SdkLogger.isEnabled()) Log.e("DiditSDK", "[PoaUploadManager] No session token available")
            _uploadStatus.value = UploadStatusState.Error(
                context.getString(R.string.upload_error_no_session)
            )
            return@withContext
        }

        try {
            // Phase: Processing
            _uploadStatus.value = UploadStatusState.Processing

            // Compute hash and submit uploaded event
            val documentHash = EventService.sha256Hash(data)
            // PDF bytes are left out of the event and only their hash and type go; image bytes are
            // sent as well.
            EventService.poaUploaded(
                fileData = if (mimeType != "application/pdf") data else null,
                fileHash = documentHash,
                fileType = mimeType
            )

            // Generate filename based on mimetype
            val filename = when (mimeType) {
                "image/png" -> "document.png"
                "image/webp" -> "document.webp"
                "image/tiff" -> "document.tiff"
                "application/pdf" -> "document.pdf"
                else -> "document.jpg"
            }

            // Build multipart request with optional device fingerprint
            val multipartBuilder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("document_mimetype", mimeType)
                .addFormDataPart("locale", DiditSdk.getLanguageCode())

            // Added only when non-null; an empty string is still sent as a field.
            if (password != null) {
                multipartBuilder.addFormDataPart("document_password", password)
            }

            multipartBuilder.addFormDataPart(
                "document",
                filename,
                data.toRequestBody(mimeType.toMediaType())
            )

            // The fingerprint parts come after the document part in the form.
            DeviceFingerprintTransport.addMultipartPayload(multipartBuilder, context)

            val multipartBody = multipartBuilder.build()

            // Build request
            val requestUrl = ApiConfig.url("/v2/poa/ocr/")
            val request = Request.Builder()
                .url(requestUrl)
                .post(multipartBody)
                .addHeader("Session-Token", sessionToken)

            val httpRequest = DeviceFingerprintTransport.addHeaders(request, context).build()

            if (SdkLogger.isEnabled()) Log.d("DiditSDK", "[PoaUploadManager] Uploading POA document to $requestUrl")

            val response = okHttpClient.newCall(httpRequest).execute()
            // The body can be read only once, so it is kept here for both the error and success
            // paths.
            val responseBody = response.body?.string()

            if (!response.isSuccessful) {
                // Server errors do not show a direct error: the step is re-fetched and Error
                // appears only if the session is still on proof of address.
                if (response.code >= 500) {
                    recoverAfterAmbiguousFailure(
                        reason = "poa_upload_http_${response.code}",
                        message = context.getString(R.string.upload_error_unknown)
                    )
                } else {
                    // Client errors are parsed for password and expiry handling.
                    handleErrorResponse(response.code, responseBody, mimeType, password)
                }
                return@withContext
            }

            if (responseBody == null) {
                if (SdkLogger.isEnabled()) Log.e("DiditSDK", "[PoaUploadManager] Empty response body")
                recoverAfterAmbiguousFailure(
                    reason = "poa_upload_empty_response",
                    message = context.getString(R.string.upload_error_invalid_response)
                )
                return@withContext
            }

            // Parse successful response
            val nextStepResponse = gson.fromJson(responseBody, NextStepResponse::class.java)

            if (nextStepResponse.valid) {
                // Session data is updated before Success is emitted, so observers of Success see
                // the new step data.
                updateSessionFromResponse(nextStepResponse)
                val nextStep = nextStepResponse.nextStepEnum
                if (SdkLogger.isEnabled()) Log.i("DiditSDK", "[PoaUploadManager] Upload successful, next step: $nextStep")
                _uploadStatus.value = UploadStatusState.Success(nextStepResponse)
            } else {
                if (SdkLogger.isEnabled()) Log.e("DiditSDK", "[PoaUploadManager] Response invalid")
                recoverAfterAmbiguousFailure(
                    reason = "poa_upload_invalid_response",
                    message = context.getString(R.string.upload_error_validation_failed)
                )
            }

        } catch (e: Exception) {
            if (SdkLogger.isEnabled()) Log.e("DiditSDK", "[PoaUploadManager] Upload failed: ${e.message}")
            // Recovery runs first; the failure event is recorded after it returns.
            recoverAfterAmbiguousFailure(
                reason = "poa_upload_exception",
                message = context.getString(R.string.upload_error_unknown)
            )
            EventService.attemptFailed(SessionEventStep.DOCUMENT_POA_UPLOAD, SessionEventComponent.POA_UPLOAD_INPUT, e.message ?: "Unknown error")
        }
    }

    private fun handleErrorResponse(statusCode: Int, responseBody: String?, mimeType: String, password: String?) {
        if (SdkLogger.isEnabled()) Log.e("DiditSDK", "[PoaUploadManager] Upload failed with status: $statusCode")

        // Used when the body is missing or unparsable.
        var detail = context.getString(R.string.upload_error_unknown)
        var shouldRequestPassword = false
        var maxAgeMonths: Int? = null

        if (responseBody != null) {
            try {
                val errorJson = JsonParser.parseString(responseBody).asJsonObject
                // Takes the first present of detail, message or error; a non-string value throws,
                // falls to the catch and keeps the generic text.
                detail = errorJson.get("detail")?.asString
                    ?: errorJson.get("message")?.asString
                    ?: errorJson.get("error")?.asString
                    ?: context.getString(R.string.upload_error_unknown)
                // Wrapped on its own so a bad max_age_months leaves the parsed detail intact.
                maxAgeMonths = try { errorJson.get("max_age_months")?.asInt } catch (_: Exception) { null }

                // Check for password-related errors in PDF uploads
                if (mimeType == "application/pdf" && isPdfPasswordError(detail)) {
                    if (SdkLogger.isEnabled()) Log.i("DiditSDK", "[PoaUploadManager] Detected PDF password error")
                    shouldRequestPassword = true
                    _isIncorrectPassword.value = password != null
                }
            } catch (e: Exception) {
                if (SdkLogger.isEnabled()) Log.e("DiditSDK", "[PoaUploadManager] Failed to parse error response: ${e.message}")
            }
        }

        if (shouldRequestPassword) {
            // Idle rather than Error so the caller can show a password prompt; no failure event is
            // recorded in this case.
            _uploadStatus.value = UploadStatusState.Idle
            _needsPassword.value = true
        } else {
            // E.g. detail "POA_DOCUMENT_EXPIRED" with max_age_months 3 gives the message formatted
            // with 3; with no field, the configured age is used; if both are null, the mapped
            // detail is shown.
            val errorMessage = if (detail == "POA_DOCUMENT_EXPIRED") {
                val months = maxAgeMonths ?: getConfiguredAgeMonths()
                if (months != null) context.getString(R.string.error_poa_document_expired_with_months, months)
                else ErrorMapping.getErrorMessage(context, detail)
            } else when (statusCode) {
                400 -> ErrorMapping.getErrorMessage(context, detail)
                401, 403 -> context.getString(R.string.upload_error_unauthorized)
                else -> ErrorMapping.getErrorMessage(context, detail)
            }
            _uploadStatus.value = UploadStatusState.Error(errorMessage)
            EventService.attemptFailed(SessionEventStep.DOCUMENT_POA_UPLOAD, SessionEventComponent.POA_UPLOAD_INPUT, detail)
        }
    }

    private fun isPdfPasswordError(message: String): Boolean {
        val lowercased = message.lowercase()
        // The patterns are lowercased too, so their case does not matter.
        return passwordErrorPatterns.any { lowercased.contains(it.lowercase()) }
    }

    private fun getConfiguredAgeMonths(): Int? {
        val countryCode = selectedCountryCode ?: return null
        val docType = selectedDocumentType ?: return null
        // Null if there is no session step data or no POA configuration.
        return DiditSdk.sessionStepData?.poaDocumentsAllowed?.ageMonths(docType, countryCode)
    }

    private suspend fun recoverAfterAmbiguousFailure(reason: String, message: String) {
        // Whatever the refreshed step is decides the status, not the failed request.
        val refreshed = StepRecovery.refreshCurrentStepUntilSuccess(reason)
        val currentStep = refreshed.currentStep
        // Still on proof of address means the upload did not move the session on; any other step
        // is reported as Advanced.
        _uploadStatus.value = if (currentStep == SessionCurrentStep.PROOF_OF_ADDRESS) {
            UploadStatusState.Error(message)
        } else {
            UploadStatusState.Advanced(currentStep)
        }
    }

    private fun updateSessionFromResponse(response: NextStepResponse) {
        // With no session data yet, the response is not applied.
        val currentData = DiditSdk.sessionStepData ?: return
        DiditSdk.updateSessionStepData(response.applyTo(currentData))
    }
}
