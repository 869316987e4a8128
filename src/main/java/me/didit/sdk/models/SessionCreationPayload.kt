/*
 * Gson serializes each field under its @SerializedName key, e.g. vendorData as vendor_data, while
 * language keeps its property name.
 */
package me.didit.sdk.models

import com.google.gson.annotations.SerializedName

data class SessionCreationPayload(
    @SerializedName("vendor_data")
    val vendorData: String? = null,
    val language: String? = null,
    @SerializedName("browser_session_id")
    val browserSessionId: String? = null,
    @SerializedName("fingerprint_v2")
    val fingerprintV2: Map<String, Any?>? = null
)
