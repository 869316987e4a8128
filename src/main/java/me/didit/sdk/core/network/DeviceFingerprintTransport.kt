package me.didit.sdk.core.network

import android.content.Context
import android.os.Build
import me.didit.sdk.core.utils.DeviceIdentifier
import com.google.gson.Gson
import com.google.gson.JsonParser
import okhttp3.MultipartBody
import okhttp3.Request

/**
 * Helpers that attach centralized Didit device fingerprint data to SDK network calls.
 *
 * Two transports: a multipart "fingerprint_v2" part for form endpoints, and a JSON
 * body field for JSON endpoints.
 */
internal object DeviceFingerprintTransport {

    private val gson = Gson()

    /**
     * Add the fingerprint as a top-level "fingerprint_v2" JSON string part on an existing
     * MultipartBody.Builder.
     * No-op when context is null.
     */
    fun addMultipartPayload(
        builder: MultipartBody.Builder,
        context: Context?,
    ) {
        val ctx = context ?: return
        // A part is added on every call. Calling twice sends two "fingerprint_v2" parts.
        builder.addFormDataPart("fingerprint_v2", payloadJson(ctx))
    }

    /**
     * Append the fingerprint to a JSON body as a "fingerprint_v2" key.
     * No-op when context is null or when the body already carries
     * a "fingerprint_v2" key.
     */
    fun enrichJsonPayload(
        payload: Map<String, Any>,
        context: Context?,
    ): Map<String, Any> {
        val ctx = context ?: return payload
        // A value the caller already supplied wins and is never replaced.
        if (payload.containsKey("fingerprint_v2")) return payload
        // Map plus returns a new map, so the caller's map is left unchanged.
        return payload + ("fingerprint_v2" to DeviceIdentifier.makePayload(ctx))
    }

    /**
     * String-body variant of [enrichJsonPayload]. Pre-rendered JSON object strings get the
     * identity block appended. Returns the original body unchanged when context is null,
     * parsing fails or the body is not a JSON object.
     */
    fun enrichJsonString(
        body: String,
        context: Context?,
    ): String {
        val ctx = context ?: return body
        return try {
            val parsed = JsonParser.parseString(body)
            if (!parsed.isJsonObject) return body
            val obj = parsed.asJsonObject
            if (!obj.has("fingerprint_v2")) {
                obj.add("fingerprint_v2", gson.toJsonTree(DeviceIdentifier.makePayload(ctx)))
            }
            // The body is re-serialized even when the key was already present, so formatting may
            // differ from the input.
            gson.toJson(obj)
        } catch (e: Exception) {
            // Any parse or serialization failure sends the body without a fingerprint instead of
            // failing the request.
            body
        }
    }

    /**
     * Add legacy + V2 device fingerprint HTTP headers to an existing request builder.
     * fallbackDeviceId is used when context is null or yields no device id.
     */
    fun addHeaders(
        builder: Request.Builder,
        context: Context?,
        fallbackDeviceId: String? = null,
    ): Request.Builder {
        // The id from the context takes priority over fallbackDeviceId. A null or blank id adds
        // neither header.
        val legacyDeviceId = context?.let { DeviceIdentifier.getDeviceId(it) } ?: fallbackDeviceId
        if (!legacyDeviceId.isNullOrBlank()) {
            // addHeader appends, so calling this twice on one builder duplicates every header.
            builder
                .addHeader("device_id", legacyDeviceId)
                .addHeader("X-Didit-FP-Legacy", legacyDeviceId)
        }

        val model: String? = Build.MODEL
        if (!model.isNullOrBlank()) {
            builder.addHeader("X-Didit-Device-Model", model)
        }

        // Without a context, only the legacy id and model headers are sent.
        val ctx = context ?: return builder
        builder
            .addHeader("X-Didit-PID", DeviceIdentifier.getPersistentDeviceId(ctx))
            .addHeader("X-Didit-FP-V2", "1")
            .addHeader("X-Didit-FP-Hash", DeviceIdentifier.compositeHash())

        // SSAID and Widevine ids are optional, and a null value adds no header.
        DeviceIdentifier.ssaid(ctx)?.let { builder.addHeader("X-Didit-SSAID", it) }
        DeviceIdentifier.widevineId()?.let { builder.addHeader("X-Didit-Widevine", it) }

        return builder
    }

    /** Raw JSON payload for callers that build their own multipart components. */
    fun payloadJson(context: Context): String =
        gson.toJson(DeviceIdentifier.makePayload(context))
}
