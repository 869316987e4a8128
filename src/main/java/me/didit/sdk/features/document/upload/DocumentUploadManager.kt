/*
 * Sends an identity document (image or PDF bytes, plus an optional front-camera image and video
 * segments) as one multipart POST to the OCR endpoint and turns the result into state flows the UI
 * observes. Both public uploadDocument overloads save their arguments in lastUploadParams and then
 * call performUpload, so retry and retryWithPassword can send the same request again later.
 * performUpload moves uploadStatus through Uploading and Processing to NeedBack, Success or Error.
 * Status codes of 500 and above, empty or invalid bodies and thrown exceptions go through
 * recoverAfterAmbiguousFailure, which takes the state from the backend's current step. Other error
 * statuses go to handleErrorResponse, which can raise needsPassword instead of showing an error;
 * reset clears all shared state.
 */
package me.didit.sdk.features.document.upload

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import me.didit.sdk.R
import me.didit.sdk.DiditSdk
import me.didit.sdk.core.network.ApiClient
import me.didit.sdk.core.network.ApiConfig
import me.didit.sdk.core.network.DeviceFingerprintTransport
import me.didit.sdk.core.network.EventService
import me.didit.sdk.core.network.StepRecovery
import me.didit.sdk.core.nfc.NfcStepRegistry
import me.didit.sdk.core.utils.CountryUtils
import me.didit.sdk.core.utils.ErrorMapping
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.features.document.camera.ImageProcessor
import me.didit.sdk.models.DocumentType
import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.SessionEventComponent
import me.didit.sdk.models.SessionEventStep
import me.didit.sdk.models.session.ImageCaptureMethod
import me.didit.sdk.models.session.SessionCurrentStep
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Manages document upload to backend
 */
class DocumentUploadManager(private val context: Context) {

    /**
     * Written from Dispatchers.IO inside performUpload and from the caller's context elsewhere; UI
     * code should collect the read-only uploadStatus.
     */
    private val _uploadStatus = MutableStateFlow<UploadStatusState>(UploadStatusState.Idle)
    val uploadStatus: StateFlow<UploadStatusState> = _uploadStatus.asStateFlow()

    // Store last upload params for retry
    private var lastUploadParams: UploadParams? = null

    /**
     * One upload call, saved so retry can send it again. Because the fields are ByteArrays, the
     * copy() used by retryWithPassword shares the same arrays rather than duplicating them, and
     * the generated equals compares those arrays by reference.
     */
    data class UploadParams(
        val data: ByteArray,
        val mimeType: String,
        val documentType: DocumentType,
        val countryCode: String,
        val captureMethod: ImageCaptureMethod,
        val isBack: Boolean,
        val password: String?,
        val frontImageData: ByteArray?,
        val videoSegments: List<ByteArray>? = null,
        val sandboxSample: String? = null
    )

    /**
     * Reads and writes may each take up to 120 seconds, so a large PDF or a body with several
     * video segments can block that long before execute throws and the catch path runs recovery.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .build()

    /**
     * Used only to parse a successful response body into NextStepResponse; error bodies go through
     * JsonParser in handleErrorResponse.
     */
    private val gson = Gson()

    /**
     * PDF password error detection patterns
     */
    private val passwordErrorPatterns = listOf(
        "encrypted", "password", "pdf_password_required", "decrypted"
    )

    /**
     * Document not allowed error patterns
     */
    private val documentNotAllowedPatterns = listOf(
        "DOCUMENT_NOT_SUPPORTED_FOR_APPLICATION",
        "POA_DOCUMENT_NOT_SUPPORTED",
        "POA_DOCUMENT_NOT_SUPPORTED_FOR_APPLICATION"
    )

    // Password error state (exposed for UI observation)
    private val _needsPassword = MutableStateFlow(false)
    /**
     * Set to true only in handleErrorResponse, after a PDF upload fails with a password keyword;
     * cleared by retryWithPassword, resetPasswordState and reset.
     */
    val needsPassword: StateFlow<Boolean> = _needsPassword.asStateFlow()

    /**
     * True when the failed PDF attempt already carried a password, so the UI can show "wrong
     * password" instead of "password required".
     */
    private val _isIncorrectPassword = MutableStateFlow(false)
    val isIncorrectPassword: StateFlow<Boolean> = _isIncorrectPassword.asStateFlow()

    /**
     * Upload document image/PDF to backend
     *
     * @param data Raw file data (image bytes or PDF)
     * @param mimeType MIME type of the data
     * @param documentType Type of document being uploaded
     * @param countryCode ISO 3166-1 alpha-3 country code
     * @param captureMethod Method of capture
     * @param isBack True if this is the back side
     */
    suspend fun uploadDocument(
        data: ByteArray,
        mimeType: String,
        documentType: DocumentType,
        countryCode: String,
        captureMethod: ImageCaptureMethod,
        isBack: Boolean = false,
        password: String? = null,
        sandboxSample: String? = null
    ) {
        // Store params for retry
        lastUploadParams = UploadParams(data, mimeType, documentType, countryCode, captureMethod, isBack, password, null, null, sandboxSample)
        // The password is saved in lastUploadParams, so a later retry() sends it again; this
        // overload never sends a front-camera image or video.
        performUpload(data, mimeType, documentType, countryCode, captureMethod, isBack, password, null, null, sandboxSample)
    }

    /**
     * Upload document image to backend
     * Automatically prepares OCR image and file upload image
     *
     * @param image Document image (Bitmap)
     * @param documentType Type of document being uploaded
     * @param countryCode ISO 3166-1 alpha-3 country code
     * @param captureMethod Method of capture
     * @param isBack True if this is the back side
     * @param frontImage Optional front camera image
     */
    suspend fun uploadDocument(
        image: Bitmap,
        documentType: DocumentType,
        countryCode: String,
        captureMethod: ImageCaptureMethod,
        isBack: Boolean = false,
        frontImage: Bitmap? = null,
        videoSegments: List<ByteArray>? = null
    ) {
        // Prepare OCR image (optimized for OCR)
        val ocrImageData = ImageProcessor.prepareForUpload(image, documentType)

        // When the image cannot be prepared, lastUploadParams is cleared, so retry() cannot
        // resend the previous upload's data.
        if (ocrImageData == null) {
            lastUploadParams = null
            if (SdkLogger.isEnabled()) {
                Log.e("DiditSDK", "[DocumentUploadManager] Failed to prepare image for upload")
            }
            val errorMessage = context.getString(R.string.upload_error_processing_image)
            // This path sets Error without passing through Uploading, makes no network call and
            // sends no attemptFailed event.
            _uploadStatus.value = UploadStatusState.Error(errorMessage)
            return
        }

        // Compress front camera image if provided
        val frontImageData = frontImage?.let { ImageProcessor.compressForFileUpload(it) }

        // Store params for retry
        lastUploadParams = UploadParams(ocrImageData, "image/jpeg", documentType, countryCode, captureMethod, isBack, null, frontImageData, videoSegments)
        // The prepared bytes are always labelled image/jpeg, so performUpload names the part
        // image.jpg; this overload never sends a password or sandbox sample.
        performUpload(ocrImageData, "image/jpeg", documentType, countryCode, captureMethod, isBack, null, frontImageData, videoSegments)
    }

    /**
     * Perform actual upload (used for both initial upload and retry)
     *
     * @param isBack True if this is the back side
     * @param frontImageData Optional front camera image data - sent as separate form field
     */
    private suspend fun performUpload(
        data: ByteArray,
        mimeType: String,
        documentType: DocumentType,
        countryCode: String,
        captureMethod: ImageCaptureMethod,
        isBack: Boolean,
        password: String?,
        frontImageData: ByteArray?,
        videoSegments: List<ByteArray>? = null,
        sandboxSample: String? = null
    ) = withContext(Dispatchers.IO) {
        // Uploading is replaced by Processing right after the token check, so observers may see it
        // only briefly.
        _uploadStatus.value = UploadStatusState.Uploading

        // The token check sits outside the try block, so a missing token gives a plain Error with
        // no backend step recovery and no failure event.
        val sessionToken = ApiClient.getSessionToken()
        if (sessionToken == null) {
            if (SdkLogger.isEnabled()) {
                Log.e("DiditSDK", "[DocumentUploadManager] No session token available")
            }
            val errorMessage = context.getString(R.string.upload_error_no_session)
            _uploadStatus.value = UploadStatusState.Error(errorMessage)
            return@withContext
        }

        // Everything from building the body to parsing the reply is inside this try block, so a
        // timeout, IO failure or malformed JSON ends in the catch branch.
        try {
            _uploadStatus.value = UploadStatusState.Processing

            // Determine filename
            val filename = when (mimeType) {
                "application/pdf" -> "document.pdf"
                "image/tiff" -> "image.tiff"
                "image/png" -> "image.png"
                "image/webp" -> "image.webp"
                else -> "image.jpg"
            }

            // Build multipart request for OCR endpoint (/v1/kyc/ocr/)
            val multipartBuilder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("document_type", documentType.code)
                .addFormDataPart("country", countryCode)
                .addFormDataPart("capture_method", captureMethod.value)
                .addFormDataPart("is_photo_auto_captured", "false")
                .addFormDataPart("image_mimetype", mimeType)
                .addFormDataPart("has_device_nfc_support", NfcStepRegistry.hasDeviceNfcSupport(context).toString())
                .addFormDataPart("locale", DiditSdk.getLanguageCode())

            // Add password if provided (for encrypted PDFs)
            if (password != null) {
                // image_password is only set by the first overload's password argument or by
                // retryWithPassword.
                multipartBuilder.addFormDataPart("image_password", password)
            }

            // Only the byte-array overload can pass a sandbox sample; for Bitmap uploads it is
            // always null.
            if (sandboxSample != null) {
                multipartBuilder.addFormDataPart("sandbox_sample", sandboxSample)
            }

            // Add image file
            val imageRequestBody = data.toRequestBody(mimeType.toMediaType())
            // The part's filename follows the MIME type: "application/pdf" gives document.pdf,
            // while an unlisted type such as "image/heic" falls back to image.jpg and
            // image_mimetype still carries the real type.
            multipartBuilder.addFormDataPart("image", filename, imageRequestBody)

            // Add front camera image if provided
            if (frontImageData != null) {
                val frontImageRequestBody = frontImageData.toRequestBody("image/jpeg".toMediaType())
                // The front-camera part is always labelled JPEG, whatever the main image's type.
                multipartBuilder.addFormDataPart("image_front_camera", "front_image.jpg", frontImageRequestBody)
            }

            // Each segment becomes its own field named by its index: two segments give video_0
            // with file 0_document.mp4 and video_1 with file 1_document.mp4.
            videoSegments?.forEachIndexed { index, segmentData ->
                multipartBuilder.addFormDataPart(
                    "video_$index",
                    "${index}_document.mp4",
                    segmentData.toRequestBody("video/mp4".toMediaType())
                )
            }

            // The fingerprint fields are added after every other part and just before build(), so
            // they sit at the end of the form.
            DeviceFingerprintTransport.addMultipartPayload(multipartBuilder, context)

            val multipartBody = multipartBuilder.build()

            val ocrUrl = ApiConfig.url("/v1/kyc/ocr/")

            // The request carries the Session-Token header plus the fingerprint headers that
            // DeviceFingerprintTransport adds to the builder.
            val request = DeviceFingerprintTransport.addHeaders(
                Request.Builder()
                    .url(ocrUrl)
                    .post(multipartBody)
                    .addHeader("Session-Token", sessionToken),
                context
            ).build()

            if (SdkLogger.isEnabled()) {
                Log.d("DiditSDK", "[DocumentUploadManager] Uploading document to $ocrUrl")
            }

            // execute() blocks the thread, which is acceptable here only because this block runs
            // on Dispatchers.IO.
            val response = okHttpClient.newCall(request).execute()
            // string() reads the whole body into memory and closes it; the result is null only
            // when OkHttp reports no body.
            val responseBody = response.body?.string()

            if (!response.isSuccessful) {
                // With a server error the upload may still have been stored, so the backend's
                // current step, not the status code, decides what the user sees next.
                if (response.code >= 500) {
                    recoverAfterAmbiguousFailure(
                        reason = "document_upload_http_${response.code}",
                        isBack = isBack,
                        fallbackMessage = context.getString(R.string.upload_error_unknown)
                    )
                    return@withContext
                }

                // Any other non-success status, in practice 4xx, is classified by
                // handleErrorResponse, which may ask for a password instead of setting Error.
                handleErrorResponse(
                    statusCode = response.code,
                    responseBody = responseBody,
                    mimeType = mimeType,
                    password = password,
                    documentType = documentType,
                    countryCode = countryCode,
                    isBack = isBack,
                    captureMethod = captureMethod
                )
                return@withContext
            }

            // A successful status with no body is treated as ambiguous, like a server error, not
            // as a plain failure.
            if (responseBody == null) {
                if (SdkLogger.isEnabled()) {
                    Log.e("DiditSDK", "[DocumentUploadManager] Empty response body")
                }
                val errorMessage = context.getString(R.string.upload_error_invalid_response)
                recoverAfterAmbiguousFailure(
                    reason = "document_upload_empty_response",
                    isBack = isBack,
                    fallbackMessage = errorMessage
                )
                return@withContext
            }

            // Parse response
            val nextStepResponse = gson.fromJson(responseBody, NextStepResponse::class.java)

            // valid == false is also treated as ambiguous and resolved against the backend's
            // current step.
            if (nextStepResponse.valid) {
                // Update session data
                updateSessionFromResponse(nextStepResponse)

                // Logged before the branch below, which only checks OCR_BACK; any other value,
                // including a null, ends as Success.
                val nextStep = nextStepResponse.nextStepEnum
                if (SdkLogger.isEnabled()) {
                    Log.i("DiditSDK", "[DocumentUploadManager] Upload successful, next step: $nextStep")
                }

                // Handle OCR_BACK case
                if (nextStep == SessionCurrentStep.OCR_BACK && !isBack) {
                    // Front was uploaded, need to prompt for back
                    _uploadStatus.value = UploadStatusState.NeedBack
                } else if (nextStep == SessionCurrentStep.OCR_BACK && isBack) {
                    // Back was uploaded but backend still asks for the back side
                    val errorMessage = context.getString(R.string.upload_wrong_side_detected)
                    // isWrongSide lets the UI tell this case apart from a network or validation
                    // error, because the upload itself succeeded.
                    _uploadStatus.value = UploadStatusState.Error(errorMessage, isWrongSide = true)
                } else {
                    // The response has already been applied to DiditSdk.sessionStepData before
                    // Success is published.
                    _uploadStatus.value = UploadStatusState.Success(nextStepResponse)
                }
            } else {
                if (SdkLogger.isEnabled()) {
                    Log.e("DiditSDK", "[DocumentUploadManager] Response invalid")
                }
                val error = context.getString(R.string.upload_error_validation_failed)
                // No attemptFailed event is sent here, unlike the 4xx and exception paths.
                recoverAfterAmbiguousFailure(
                    reason = "document_upload_invalid_response",
                    isBack = isBack,
                    fallbackMessage = error
                )
            }

        } catch (e: Exception) {
            if (SdkLogger.isEnabled()) {
                Log.e("DiditSDK", "[DocumentUploadManager] Upload failed: ${e.message}")
            }
            val error = context.getString(R.string.upload_error_unknown)
            // Recovery runs first and the failure event is sent after it, so the event waits until
            // recoverAfterAmbiguousFailure returns.
            recoverAfterAmbiguousFailure(
                reason = "document_upload_exception",
                isBack = isBack,
                fallbackMessage = error
            )
            // Notify backend of attempt failure (exception during upload)
            val step = if (isBack) SessionEventStep.DOCUMENT_UPLOAD_BACK else SessionEventStep.DOCUMENT_UPLOAD_FRONT
            // CAMERA_SCAN maps to the camera component; every other capture method counts as the
            // upload input.
            val component = if (captureMethod == ImageCaptureMethod.CAMERA_SCAN) {
                SessionEventComponent.DOCUMENT_CAMERA
            } else {
                SessionEventComponent.DOCUMENT_UPLOAD_INPUT
            }
            // The raw exception message is reported, not the localized text the user sees.
            EventService.attemptFailed(step, component, e.message ?: "Unknown error")
        }
    }

    /**
     * Handle error response from server
     */
    private fun handleErrorResponse(
        statusCode: Int,
        responseBody: String?,
        mimeType: String,
        password: String?,
        documentType: DocumentType,
        countryCode: String,
        isBack: Boolean,
        captureMethod: ImageCaptureMethod
    ) {
        if (SdkLogger.isEnabled()) {
            Log.e("DiditSDK", "[DocumentUploadManager] Upload failed with status: $statusCode")
        }

        // Try to parse error message from response
        var errorMessage: String = context.getString(R.string.upload_error_unknown)
        // Both flags stay false when the body is null or cannot be parsed, and the generic
        // unknown-error text is kept.
        var isPdfPasswordError = false
        var isDocNotAllowed = false

        // Check for PDF password errors (keyword detection)
        if (responseBody != null) {
            try {
                // asJsonObject throws for a body that is not a JSON object, such as an HTML error
                // page; the catch below then keeps the generic message.
                val errorJson = com.google.gson.JsonParser.parseString(responseBody).asJsonObject
                // Keys are tried in order, so {"detail":"PDF is encrypted","message":"x"} gives
                // "PDF is encrypted". A non-string value throws and is caught below.
                errorMessage = errorJson.get("detail")?.asString
                    ?: errorJson.get("message")?.asString
                    ?: errorJson.get("error")?.asString
                    ?: context.getString(R.string.upload_error_unknown)

                // Check if this is a PDF password required error
                isPdfPasswordError = mimeType == "application/pdf" && isPdfPasswordError(errorMessage)
                // Only PDFs count: "File is encrypted" with application/pdf sets the flag, but the
                // same text with image/jpeg does not.
                if (isPdfPasswordError) {
                    if (SdkLogger.isEnabled()) {
                        Log.i("DiditSDK", "[DocumentUploadManager] Detected PDF password error")
                    }
                    // Set password state for UI
                    _isIncorrectPassword.value = password != null
                }

                // This check ignores the MIME type, so PDFs and images are both matched.
                if (isDocumentNotAllowedError(errorMessage)) {
                    isDocNotAllowed = true
                    if (SdkLogger.isEnabled()) {
                        Log.i("DiditSDK", "[DocumentUploadManager] Detected document not allowed error")
                    }
                }
            } catch (e: Exception) {
                if (SdkLogger.isEnabled()) {
                    Log.e("DiditSDK", "[DocumentUploadManager] Failed to parse error response: ${e.message}")
                }
            }
        }

        // Computed once so that every failure branch below reports the same step and component.
        val step = if (isBack) SessionEventStep.DOCUMENT_UPLOAD_BACK else SessionEventStep.DOCUMENT_UPLOAD_FRONT
        val component = if (captureMethod == ImageCaptureMethod.CAMERA_SCAN) {
            SessionEventComponent.DOCUMENT_CAMERA
        } else {
            SessionEventComponent.DOCUMENT_UPLOAD_INPUT
        }

        // The password case is checked first, so it wins if a message also matches a
        // document-not-allowed pattern. It resets status to Idle and sends no attemptFailed event,
        // leaving the password prompt to the UI.
        if (isPdfPasswordError) {
            _uploadStatus.value = UploadStatusState.Idle
            _needsPassword.value = true
        } else if (isDocNotAllowed) {
            // If the alpha-3 code has no alpha-2 mapping, the raw code is used both for the
            // country name lookup and for the state's countryCode.
            val alpha2 = CountryUtils.alpha3ToAlpha2(countryCode) ?: countryCode
            val countryName = CountryUtils.getCountryName(alpha2) ?: alpha2
            val documentNotSupported = context.getString(
                R.string.error_document_not_supported,
                documentType.displayName,
                countryName
            )
            // The message shows the document's display name and the country name, while the state
            // also carries the display name and the alpha-2 code separately.
            _uploadStatus.value = UploadStatusState.DocumentNotAllowedError(
                message = documentNotSupported,
                documentType = documentType.displayName,
                countryCode = alpha2
            )
            EventService.attemptFailed(step, component, errorMessage)
        } else if (statusCode == 400) {
            // Map API error message to user-friendly localized message
            val mappedMessage = ErrorMapping.getErrorMessage(context, errorMessage)
            // The user sees the mapped text, while the event below gets the raw server message.
            _uploadStatus.value = UploadStatusState.Error(mappedMessage)
            EventService.attemptFailed(step, component, errorMessage)
        } else if (statusCode == 401 || statusCode == 403) {
            // For 401 and 403 the server's text is never shown; only the fixed unauthorized string
            // is displayed.
            val unauthorizedMessage = context.getString(R.string.upload_error_unauthorized)
            _uploadStatus.value = UploadStatusState.Error(unauthorizedMessage)
            EventService.attemptFailed(step, component, errorMessage)
        } else {
            // Map API error message to user-friendly localized message
            val mappedMessage = ErrorMapping.getErrorMessage(context, errorMessage)
            // Same handling as the 400 branch, for every other non-success status below 500.
            _uploadStatus.value = UploadStatusState.Error(mappedMessage)
            EventService.attemptFailed(step, component, errorMessage)
        }
    }

    /**
     * A case-insensitive substring match: "Error: poa_document_not_supported" matches. The shorter
     * POA pattern is also a prefix of the longer one, so either matches that code.
     */
    private fun isDocumentNotAllowedError(message: String): Boolean {
        return documentNotAllowedPatterns.any {
            message.uppercase().contains(it.uppercase())
        }
    }

    /**
     * Check if error message is a PDF password error
     */
    private fun isPdfPasswordError(message: String): Boolean {
        // The patterns are broad substrings, so any message containing "password", such as
        // "Incorrect password", counts as a password error.
        val lowercased = message.lowercase()  // Convert message, not patterns
        return passwordErrorPatterns.any {
            lowercased.contains(it.lowercase())  // Convert pattern to match
        }
    }

    /**
     * Re-sync the current step with the backend after an ambiguous failure
     * and derive the upload status from it
     */
    private suspend fun recoverAfterAmbiguousFailure(
        reason: String,
        isBack: Boolean,
        fallbackMessage: String
    ) {
        // Suspends until StepRecovery returns a session; whatever step that session reports
        // decides the state below.
        val syncedSession = StepRecovery.refreshCurrentStepUntilSuccess(reason)
        val syncedStep = syncedSession.currentStep
        // pendingStep is the step the backend would still report if this upload had not been
        // accepted.
        val pendingStep = if (isBack) SessionCurrentStep.OCR_BACK else SessionCurrentStep.OCR

        // For a failed front upload, a synced step of OCR gives Error (retry), OCR_BACK gives
        // NeedBack (front accepted), and any other step gives Advanced. For a back upload,
        // OCR_BACK gives Error and every other step gives Advanced.
        _uploadStatus.value = when {
            syncedStep == pendingStep ->
                UploadStatusState.Error(fallbackMessage)
            !isBack && syncedStep == SessionCurrentStep.OCR_BACK ->
                UploadStatusState.NeedBack
            else ->
                UploadStatusState.Advanced(syncedStep)
        }
    }

    /**
     * Update session step data from successful upload response
     */
    private fun updateSessionFromResponse(response: NextStepResponse) {
        // When there is no session data yet, the response is not applied and the upload still
        // proceeds to its status.
        val currentSession = DiditSdk.sessionStepData ?: return

        // applyTo returns an updated session; it is stored back through
        // DiditSdk.updateSessionStepData.
        val updatedSession = response.applyTo(currentSession)

        // Update session data in DiditSdk
        DiditSdk.updateSessionStepData(updatedSession)
    }

    /**
     * Check if any upload UI is currently showing
     */
    val isShowingStatusSheet: Boolean
        get() = _uploadStatus.value != UploadStatusState.Idle

    /**
     * Reset upload status
     */
    fun reset() {
        // Clearing lastUploadParams means a retry() after reset only sets Idle and sends nothing.
        _uploadStatus.value = UploadStatusState.Idle
        lastUploadParams = null
        _needsPassword.value = false
        _isIncorrectPassword.value = false
    }

    /**
     * Reset password-related state
     */
    fun resetPasswordState() {
        // Leaves uploadStatus and lastUploadParams alone, so a later retry still resends the saved
        // password, if any.
        _needsPassword.value = false
        _isIncorrectPassword.value = false
    }

    /**
     * Retry the last failed upload
     */
    suspend fun retry() {
        // Copied to a local val so the null check smart-casts; lastUploadParams is a mutable var.
        val params = lastUploadParams
        if (params == null) {
            // With nothing saved, for example after a failed image preparation or reset, retry
            // only returns the status to Idle.
            _uploadStatus.value = UploadStatusState.Idle
            return
        }
        // Sends every saved field, including a saved password and sandbox sample, exactly as
        // before.
        performUpload(
            params.data,
            params.mimeType,
            params.documentType,
            params.countryCode,
            params.captureMethod,
            params.isBack,
            params.password,
            params.frontImageData,
            params.videoSegments,
            params.sandboxSample
        )
    }

    /**
     * Retry with password for encrypted PDF
     */
    suspend fun retryWithPassword(password: String) {
        // The new password is stored with the params, so a later retry() sends it again.
        val params = lastUploadParams?.copy(password = password)
        if (params == null) {
            // Without a previous upload the given password is dropped and nothing is sent.
            _uploadStatus.value = UploadStatusState.Idle
            return
        }
        lastUploadParams = params
        // The flags are cleared before sending; if the password is still wrong,
        // handleErrorResponse sets needsPassword and isIncorrectPassword to true again.
        _needsPassword.value = false
        _isIncorrectPassword.value = false
        // password and params.password hold the same value here, since params was copied with it
        // above.
        performUpload(
            params.data,
            params.mimeType,
            params.documentType,
            params.countryCode,
            params.captureMethod,
            params.isBack,
            password,
            params.frontImageData,
            params.videoSegments,
            params.sandboxSample
        )
    }
}
