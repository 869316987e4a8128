/*
 * Uploads a captured face image, plus any video segment files, as one multipart POST and reports
 * progress through a state flow that moves from Idle to Uploading, then Processing, then Success
 * or Error. Failures become Error in one of two ways: setErrorState first waits for step recovery,
 * while handleErrorResponse first builds a message from the server's reply. The arguments of the
 * last upload are kept so retry can send the same request again. Calling reset clears both the
 * state and those arguments.
 */
package me.didit.sdk.features.face

import android.content.Context
import android.graphics.Bitmap
import me.didit.sdk.R
import me.didit.sdk.DiditSdk
import me.didit.sdk.core.network.ApiClient
import me.didit.sdk.core.network.ApiConfig
import me.didit.sdk.core.network.DeviceFingerprintTransport
import me.didit.sdk.core.network.EventService
import me.didit.sdk.core.network.StepRecovery
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.features.document.camera.ImageProcessor
import me.didit.sdk.features.face.models.FaceUploadState
import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.SessionEventComponent
import me.didit.sdk.models.SessionEventStep
import com.google.gson.Gson
import java.io.File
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
 * Manager class that handles face upload operations.
 *
 * This is a standalone manager (not singleton); each user creates its own instance.
 */
internal class FaceUploadManager(private val context: Context) {

    /**
     * Only this class writes this flow, and observers read it through state. It starts as Idle,
     * and reset puts it back there.
     */
    private val _state = MutableStateFlow<FaceUploadState>(FaceUploadState.Idle)
    val state: StateFlow<FaceUploadState> = _state.asStateFlow()

    /**
     * Whether a status sheet should be displayed based on current state
     */
    val isShowingStatusSheet: Boolean
        get() = _state.value != FaceUploadState.Idle

    // Store last upload params for retry
    private var lastUploadParams: UploadParams? = null

    /**
     * Holds the uncompressed Bitmap, not the compressed bytes, so each retry compresses the image
     * again. The bitmap stays in memory until reset or the next upload replaces it.
     */
    data class UploadParams(
        val image: Bitmap,
        val videoSegmentPaths: List<String>,
        val isAuto: Boolean
    )

    /**
     * Uploads a face image to the API.
     *
     * @param image The face image to upload
     * @param videoSegmentPaths List of video segment paths to upload
     * @param isAuto Whether the photo was auto-captured
     */
    suspend fun uploadFace(
        image: Bitmap,
        videoSegmentPaths: List<String> = emptyList(),
        isAuto: Boolean = false
    ) {
        // Store params for retry
        lastUploadParams = UploadParams(image, videoSegmentPaths, isAuto)

        /**
         * Everything runs on the IO dispatcher because both the blocking OkHttp execute and
         * readBytes block. Setting Uploading first makes isShowingStatusSheet true before any work
         * starts.
         */
        withContext(Dispatchers.IO) {
            _state.value = FaceUploadState.Uploading

            // Exceptions thrown here, such as network errors or malformed JSON, are caught below
            // and also send an attempt-failed event. The early returns for compression, missing
            // token, null body and invalid response send no such event.
            try {
                // Compress image
                val imageData = ImageProcessor.compress(image, targetSizeKB = 300)
                // A null result from compression ends the upload with the generic face error,
                // after step recovery.
                if (imageData == null) {
                    if (SdkLogger.isEnabled()) {
                        android.util.Log.e("DiditSDK", "[FaceUploadManager] Failed to compress face image")
                    }
                    setErrorState(context.getString(R.string.face_upload_error))
                    return@withContext
                }

                // Get session token
                val sessionToken = ApiClient.getSessionToken()
                // With no session token, no request is built or sent.
                if (sessionToken == null) {
                    if (SdkLogger.isEnabled()) {
                        android.util.Log.e("DiditSDK", "[FaceUploadManager] No session token")
                    }
                    setErrorState(context.getString(R.string.upload_error_no_session))
                    return@withContext
                }

                // Processing is set once the inputs are ready, so Uploading covers only
                // compression and the token lookup.
                _state.value = FaceUploadState.Processing

                // Build multipart request
                val multipartBuilder = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("is_photo_auto_captured", if (isAuto) "true" else "false")
                    .addFormDataPart("locale", DiditSdk.getLanguageCode())
                    .addFormDataPart(
                        "image",
                        "passive-liveness.jpg",
                        imageData.toRequestBody("image/jpeg".toMediaType())
                    )
                // Add video segments
                videoSegmentPaths.forEachIndexed { index, path ->
                    val file = File(path)
                    // Paths whose files don't exist are skipped, but the index still counts them.
                    // If the paths are a, b and c and b is missing, the parts are named video_0
                    // and video_2.
                    if (file.exists()) {
                        multipartBuilder.addFormDataPart(
                            "video_$index",
                            "${index}_face.mp4",
                            file.readBytes().toRequestBody("video/mp4".toMediaType())
                        )
                    }
                }
                // The fingerprint parts must be added before build() below, because the body is
                // fixed once it is built.
                DeviceFingerprintTransport.addMultipartPayload(multipartBuilder, context)

                val multipartBody = multipartBuilder.build()

                // Build request
                val apiUrl = ApiConfig.url("/v1/face/analyze/")
                // addHeaders gets the builder after Session-Token has already been set, and
                // build() is called on the builder it returns.
                val request = DeviceFingerprintTransport.addHeaders(
                    Request.Builder()
                        .url(apiUrl)
                        .post(multipartBody)
                        .addHeader("Session-Token", sessionToken),
                    context
                )
                    .build()

                if (SdkLogger.isEnabled()) {
                    android.util.Log.d("DiditSDK", "[FaceUploadManager] Uploading face to $apiUrl")
                }

                // execute() blocks this IO thread for up to the client timeouts, and an
                // IOException goes to the catch block.
                val response = okHttpClient.newCall(request).execute()

                // The body is read before the status check so handleErrorResponse can parse
                // feedback codes from failed responses.
                val responseBody = response.body?.string()

                if (!response.isSuccessful) {
                    handleErrorResponse(response.code, responseBody)
                    return@withContext
                }

                if (responseBody == null) {
                    if (SdkLogger.isEnabled()) {
                        android.util.Log.e("DiditSDK", "[FaceUploadManager] Empty response body")
                    }
                    setErrorState(context.getString(R.string.face_upload_error))
                    return@withContext
                }

                val nextStepResponse = gson.fromJson(responseBody, NextStepResponse::class.java)

                // Only a response marked valid updates the session step data and then reaches
                // Success. The session is updated first, so observers of Success see the new
                // current step.
                if (!nextStepResponse.valid) {
                    if (SdkLogger.isEnabled()) {
                        android.util.Log.e("DiditSDK", "[FaceUploadManager] Response invalid")
                    }
                    setErrorState(context.getString(R.string.face_upload_error))
                    return@withContext
                }

                // Update session with new current step
                updateSessionFromResponse(nextStepResponse)

                val nextStep = nextStepResponse.nextStepEnum
                if (SdkLogger.isEnabled()) {
                    android.util.Log.i("DiditSDK", "[FaceUploadManager] Upload successful, next step: $nextStep")
                }

                // Success
                _state.value = FaceUploadState.Success(nextStepResponse)

            } catch (e: Exception) {
                // A failure here shows the generic message but logs the exception text in the
                // event. When the exception has no message, "Unknown error" is logged.
                if (SdkLogger.isEnabled()) {
                    android.util.Log.e("DiditSDK", "[FaceUploadManager] Upload failed: ${e.message}")
                }
                setErrorState(context.getString(R.string.face_upload_error))
                // Log attempt failure
                EventService.attemptFailed(
                    step = SessionEventStep.FACE_PASSIVE_LIVENESS,
                    component = SessionEventComponent.FACE_CAMERA,
                    error = e.message ?: "Unknown error"
                )
            }
        }
    }

    /**
     * Chooses the message in this order: the localized string for the first feedback code, then
     * the server's detail, then the generic error. For example,
     * {"feedback_codes":["NO_FACE_DETECTED"]} gives the no-face string, while
     * {"feedback_codes":["X"],"detail":"Bad"} gives "Bad".
     */
    private suspend fun handleErrorResponse(statusCode: Int, responseBody: String?) {
        if (SdkLogger.isEnabled()) {
            android.util.Log.e("DiditSDK", "[FaceUploadManager] Upload failed with status: $statusCode")
        }

        val errorMessage = try {
            // This is the default when the body is null or has neither a known code nor a detail.
            var message = context.getString(R.string.face_upload_error)

            responseBody?.let { body ->
                val json = com.google.gson.JsonParser.parseString(body).asJsonObject
                // Only the first code in the array is used, and the others are ignored.
                val feedbackCode = json.getAsJsonArray("feedback_codes")?.firstOrNull()?.asString
                val detail = json.get("detail")?.asString

                // Try to get localized feedback string
                val stringId = feedbackCode?.let { FACE_FEEDBACK_STRINGS[it] }
                message = when {
                    stringId != null -> context.getString(stringId)
                    detail != null -> detail
                    else -> message
                }
            }

            message
        } catch (e: Exception) {
            // A body that isn't a JSON object, or fields that aren't strings, land here and fall
            // back to the generic message.
            context.getString(R.string.face_upload_error)
        }

        // Use same retry logic as other errors
        if (statusCode >= 500) {
            // Only status 500 and above goes through step recovery, which may turn retry off and
            // set nextStep. For example, a 503 may send the caller to another step, while a 422
            // always stays retryable with nextStep null.
            setErrorState(errorMessage)
        } else {
            // Other errors - show error and allow retry
            _state.value = FaceUploadState.Error(errorMessage, canRetry = true, nextStep = null)
        }

        // Log attempt failure
        EventService.attemptFailed(
            step = SessionEventStep.FACE_PASSIVE_LIVENESS,
            component = SessionEventComponent.FACE_CAMERA,
            error = "HTTP $statusCode: $errorMessage"
        )
    }

    /**
     * Suspends until StepRecovery returns. Retry stays in place only when the recovered current
     * step is a face step. Otherwise nextStep points the caller to that step.
     */
    private suspend fun setErrorState(message: String) {
        // The Error state isn't published until recovery returns, so until then observers keep
        // seeing Uploading or Processing.
        val recoverableStep = StepRecovery.refreshCurrentStepUntilSuccess(
            reason = "face_upload_error"
        ).currentStep
        // Retry is offered only when the server's current step is still a face step. Otherwise
        // nextStep carries that step so the caller can move on.
        val canRetry = recoverableStep.isFaceStep

        _state.value = FaceUploadState.Error(
            message = message,
            canRetry = canRetry,
            nextStep = if (canRetry) null else recoverableStep
        )
    }

    /**
     * This client is private to each manager, and its 120-second read and write timeouts leave
     * room for video uploads. Kotlin initializes it at construction even though it is declared
     * after the methods that use it.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .build()
    private val gson = Gson()

    /**
     * Updates the session step data from API response.
     */
    private fun updateSessionFromResponse(response: NextStepResponse) {
        // Without existing session step data, nothing is updated, but the upload still ends in
        // Success.
        val current = DiditSdk.sessionStepData ?: return
        DiditSdk.updateSessionStepData(response.applyTo(current))
    }

    /**
     * Retries the last upload.
     */
    suspend fun retry() {
        // Does nothing if no upload has happened yet or reset has cleared the params. Calling
        // uploadFace stores the same params again.
        val params = lastUploadParams
        if (params != null) {
            uploadFace(params.image, params.videoSegmentPaths, params.isAuto)
        }
    }

    /**
     * Resets the manager state.
     */
    fun reset() {
        // Clearing the params makes any later retry do nothing until uploadFace is called again.
        _state.value = FaceUploadState.Idle
        lastUploadParams = null
    }
}

/**
 * Maps server feedback codes to localized resubmit messages. A code that isn't listed here falls
 * back to the response's detail text.
 */
internal val FACE_FEEDBACK_STRINGS = mapOf(
    "LOW_FACE_LUMINANCE" to R.string.resubmit_reason_low_face_luminance,
    "HIGH_FACE_LUMINANCE" to R.string.resubmit_reason_high_face_luminance,
    "LOW_FACE_QUALITY" to R.string.resubmit_reason_low_face_quality,
    "HIGH_FACE_OCCLUSION" to R.string.resubmit_reason_high_face_occlusion,
    "NO_FACE_DETECTED" to R.string.resubmit_reason_no_face_detected,
    "LOW_LIVENESS_SCORE" to R.string.resubmit_reason_low_liveness_score,
    "MULTIPLE_FACES_DETECTED" to R.string.resubmit_reason_multiple_faces_detected,
    "AGE_NOT_DETECTED" to R.string.resubmit_reason_age_not_detected,
    "LOW_FACE_MATCH_SIMILARITY" to R.string.resubmit_reason_low_face_match_similarity,
)
