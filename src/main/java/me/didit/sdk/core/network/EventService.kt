/*
 * Posts analytics events for the current session as multipart form requests on a background
 * coroutine scope, so callers never wait. Each helper picks an event type, component, step and
 * details map, then calls sendEvent. At send time, sendEvent reads the session id, token, context
 * and current step from DiditSdk and ApiClient, adds SDK metadata, device info and fingerprint
 * data, and posts to that session's events endpoint. The scope, one Gson instance and one
 * OkHttpClient are shared by all events. An event is dropped if no session id, token or context
 * exists yet, and network or server failures are only logged.
 */
package me.didit.sdk.core.network

import android.util.Log
import me.didit.sdk.DiditSdk
import me.didit.sdk.core.utils.DeviceInfo
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.models.SessionEventComponent
import me.didit.sdk.models.SessionEventStep
import me.didit.sdk.models.SessionEventType
import com.google.gson.Gson
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Sends session events to the backend for analytics and verification tracking.
 * All event calls are fire-and-forget; failures are logged but do not block the SDK flow.
 */
internal object EventService {

    /**
     * With SupervisorJob, one failed launch does not cancel the scope, so later events still run.
     * Dispatchers.IO fits the blocking execute call below.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val gson = Gson()

    /**
     * One client serves every event. Connect, read and write each time out after 10 seconds, and
     * sendEvent catches and logs the resulting exception.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .build()

    // ===================================
    // Core Send Event
    // ===================================

    fun sendEvent(
        eventType: SessionEventType,
        component: SessionEventComponent,
        step: SessionEventStep,
        details: Map<String, Any> = emptyMap(),
        file: ByteArray? = null
    ) {
        // Everything runs inside launch, so sendEvent returns at once and the caller never sees a
        // result or an exception.
        scope.launch {
            try {
                // These values are read when the coroutine runs, not when sendEvent is called. If
                // the session id, token or context is null, the event is dropped with no log.
                val sessionId = DiditSdk.sessionId ?: return@launch
                val token = ApiClient.getSessionToken() ?: return@launch
                val context = DiditSdk.applicationContext ?: return@launch
                val stepData = DiditSdk.sessionStepData
                // Falls back to the literal UNKNOWN when there is no step data or no current step.
                val featureStep = stepData?.currentStep?.value ?: "UNKNOWN"

                val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)

                // Required fields
                multipartBuilder.addFormDataPart("event_type", eventType.value)
                multipartBuilder.addFormDataPart("component", component.value)
                multipartBuilder.addFormDataPart("feature_step", featureStep)
                multipartBuilder.addFormDataPart("step", step.value)
                // Send time in epoch milliseconds is taken on the worker thread, so it can trail
                // the call by the time the coroutine spent queued.
                multipartBuilder.addFormDataPart(
                    "sent_at",
                    System.currentTimeMillis().toString()
                )

                // Details as JSON string with SDK metadata
                val enrichedDetails = details.toMutableMap()
                // These keys are written after the caller's map is copied, so they overwrite any
                // caller keys with the same names, while the caller's own map stays untouched.
                enrichedDetails["integration_type"] = "sdk-android"
                enrichedDetails["sdk_version"] = "4.5.2"
                val detailsJson = gson.toJson(enrichedDetails)
                multipartBuilder.addFormDataPart("details", detailsJson)

                // Device info
                multipartBuilder.addFormDataPart(
                    "device_info",
                    DeviceInfo.current(context).toJson()
                )

                // Adds fingerprint parts to this same body; the matching fingerprint headers are
                // added to the request further down.
                DeviceFingerprintTransport.addMultipartPayload(multipartBuilder, context)

                // The bytes always go out as a part named file, with filename document.jpg and
                // type image/jpeg, whatever file_type says in the details.
                if (file != null) {
                    multipartBuilder.addFormDataPart(
                        "file",
                        "document.jpg",
                        file.toRequestBody("image/jpeg".toMediaType())
                    )
                }

                val url = ApiConfig.url(ApiConfig.Endpoints.events(sessionId))

                val builder = Request.Builder()
                    .url(url)
                    .post(multipartBuilder.build())
                    .addHeader("Session-Token", token)

                val request = DeviceFingerprintTransport.addHeaders(builder, context).build()

                // This blocking call runs on the IO dispatcher. The response is closed at once
                // because only its status code is logged, so a non-2xx status is still logged as
                // sent.
                val response = okHttpClient.newCall(request).execute()
                response.close()

                if (SdkLogger.isEnabled()) {
                    Log.d(
                        "DiditSDK",
                        "[EventService] Event sent: ${eventType.value}/${step.value} (${response.code})"
                    )
                }
            } catch (e: Exception) {
                if (SdkLogger.isEnabled()) {
                    Log.e("DiditSDK", "[EventService] Failed to send event: ${e.message}")
                }
            }
        }
    }

    // ===================================
    // Event Helper Methods
    // ===================================

    /** Screen rendered event */
    fun stepRendered(step: SessionEventStep) {
        // Always tagged with the primary button component, whatever the screen is.
        sendEvent(SessionEventType.STEP_RENDERED, SessionEventComponent.PRIMARY_BUTTON, step)
    }

    /** Logging event (fire-and-forget) */
    fun log(
        step: SessionEventStep,
        details: Map<String, Any> = emptyMap(),
        component: SessionEventComponent = SessionEventComponent.PRIMARY_BUTTON
    ) {
        sendEvent(SessionEventType.LOG, component, step, details)
    }

    /** Document captured (client-side camera) */
    fun documentCaptured(
        isFrontSide: Boolean,
        imageData: ByteArray,
        fileHash: String,
        videoSegmentsCount: Int = 0,
        fileType: String = "image/jpeg",
        step: SessionEventStep? = null,
        isSubmit: Boolean = false,
        additionalDetails: Map<String, Any> = emptyMap()
    ) {
        // An explicit step wins; otherwise the side chooses it. For example, step null with
        // isFrontSide false gives DOCUMENT_CAPTURE_BACK.
        val eventStep = step ?: if (isFrontSide) {
            SessionEventStep.DOCUMENT_CAPTURE_FRONT
        } else {
            SessionEventStep.DOCUMENT_CAPTURE_BACK
        }

        val details = mutableMapOf<String, Any>(
            "file_hash" to fileHash,
            "len_video_blobs" to videoSegmentsCount,
            "is_submit" to isSubmit,
            "file_type" to fileType
        )
        // Merged last, so caller keys replace the defaults; for example, an is_submit entry of
        // true in additionalDetails overrides the parameter's false.
        details.putAll(additionalDetails)

        sendEvent(
            SessionEventType.FILE_UPLOADED,
            SessionEventComponent.DOCUMENT_CAMERA,
            eventStep,
            details,
            file = imageData
        )
    }

    /** Document uploaded (file upload flow) */
    fun documentUploaded(
        isFrontSide: Boolean,
        imageData: ByteArray,
        fileHash: String,
        fileType: String = "image/jpeg"
    ) {
        // Unlike documentCaptured, there is no step override, no extra details, and is_submit is
        // always false.
        val step = if (isFrontSide) {
            SessionEventStep.DOCUMENT_UPLOAD_FRONT
        } else {
            SessionEventStep.DOCUMENT_UPLOAD_BACK
        }

        sendEvent(
            SessionEventType.FILE_UPLOADED,
            SessionEventComponent.DOCUMENT_UPLOAD_INPUT,
            step,
            mapOf("file_hash" to fileHash, "is_submit" to false, "file_type" to fileType),
            file = imageData
        )
    }

    /** Form submitted */
    fun formSubmitted(step: SessionEventStep, details: Map<String, Any> = emptyMap()) {
        sendEvent(SessionEventType.FORM_SUBMITTED, SessionEventComponent.PRIMARY_BUTTON, step, details)
    }

    /** Attempt failed */
    fun attemptFailed(
        step: SessionEventStep,
        component: SessionEventComponent,
        error: String,
        additionalDetails: Map<String, Any> = emptyMap()
    ) {
        // The error key is set first, so an error key in additionalDetails replaces it.
        val details = mutableMapOf<String, Any>("error" to error)
        details.putAll(additionalDetails)
        sendEvent(SessionEventType.ATTEMPT_FAILED, component, step, details)
    }

    /** Button clicked */
    fun buttonClicked(
        component: SessionEventComponent,
        step: SessionEventStep,
        buttonText: String,
        additionalDetails: Map<String, Any> = emptyMap()
    ) {
        val details = mutableMapOf<String, Any>(
            "button_type" to "button",
            "button_text" to buttonText
        )
        details.putAll(additionalDetails)
        sendEvent(SessionEventType.BUTTON_CLICKED, component, step, details)
    }

    /** Camera error logging */
    fun cameraErrorLog(
        error: String,
        step: SessionEventStep,
        component: SessionEventComponent,
        errorDetails: Any? = null,
        additionalDetails: Map<String, Any> = emptyMap()
    ) {
        // Camera errors go out as a LOG event through log, not as ATTEMPT_FAILED. Null
        // errorDetails become an empty string.
        val detailsString = errorDetailsToString(errorDetails)
        val details = mutableMapOf<String, Any>(
            "error" to error,
            "errorDetailsString" to detailsString
        )
        details.putAll(additionalDetails)
        log(step, details, component)
    }

    /** Questionnaire submitted event */
    fun questionnaireSubmitted(
        questionnaireId: String,
        isError: Boolean,
        errorMessage: String? = null
    ) {
        val details = mutableMapOf<String, Any>(
            "questionnaire_id" to questionnaireId,
            "is_error" to isError
        )
        // Added only when present, because the map's values are non-null Any.
        if (errorMessage != null) {
            details["error_message"] = errorMessage
        }
        formSubmitted(SessionEventStep.QUESTIONNAIRE_VIEW, details)
    }

    /** Proof of Address (POA) uploaded */
    fun poaUploaded(fileData: ByteArray?, fileHash: String, fileType: String) {
        // PDF uploads send only the hash and type, and a null fileData also sends no file. Other
        // types attach the bytes, which sendEvent still labels document.jpg with type image/jpeg.
        sendEvent(
            SessionEventType.FILE_UPLOADED,
            SessionEventComponent.POA_UPLOAD_INPUT,
            SessionEventStep.POA_UPLOAD_DOCUMENT,
            details = mapOf("file_hash" to fileHash, "is_submit" to false, "file_type" to fileType),
            file = if (fileType == "application/pdf") null else fileData
        )
    }

    // ===================================
    // Helpers
    // ===================================

    private fun errorDetailsToString(errorDetails: Any?): String {
        // Strings pass through as they are. Other objects become Gson JSON, falling back to
        // toString if serialization throws.
        if (errorDetails == null) return ""
        val str = when (errorDetails) {
            is String -> errorDetails
            else -> {
                try {
                    gson.toJson(errorDetails)
                } catch (_: Exception) {
                    errorDetails.toString()
                }
            }
        }
        // Caps the text at 600 characters plus an ellipsis; a 700-character string becomes 603
        // characters, while exactly 600 stays unchanged.
        return if (str.length > 600) {
            str.take(600) + "..."
        } else {
            str
        }
    }

    /**
     * Returns the SHA-256 digest as 64 lowercase hex characters, two per byte, with %02x keeping
     * leading zeros.
     */
    fun sha256Hash(data: ByteArray): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val hash = digest.digest(data)
        return hash.joinToString("") { "%02x".format(it) }
    }
}
