// SerializationConstructorMarker is deprecated as an error for hand-written code; it marks the
// seen-mask constructor that the hand-written serializer calls, as in the plugin's output.
@file:Suppress("DEPRECATION_ERROR")

package com.pelleza.internal

import com.pelleza.internal.workflow.domain.`HeadlessOAuthState$$serializer`
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * A headless OAuth flow in progress, built by its serializer: bit n of seen0 tells that element n
 * was read. All eight are required.
 */
@OptIn(InternalSerializationApi::class)
internal class HeadlessOAuthState(
    seen0: Int,
    loginUri: String?,
    oauthStateId: String?,
    pollIntervalMs: Long,
    pollMaxDurationMs: Long,
    workflowSessionId: String?,
    continuationToken: String?,
    paneNodeId: String?,
    paneRenderingId: String?,
    serializationConstructorMarker: SerializationConstructorMarker? = null,
) {
    init {
        if (seen0 and 0xFF != 0xFF) throwMissingFieldException(seen0, 0xFF, `HeadlessOAuthState$$serializer`.descriptor)
    }

    val loginUri: String = loginUri!!
    val oauthStateId: String = oauthStateId!!
    val pollIntervalMs: Long = pollIntervalMs
    val pollMaxDurationMs: Long = pollMaxDurationMs
    val workflowSessionId: String = workflowSessionId!!
    val continuationToken: String = continuationToken!!
    val paneNodeId: String = paneNodeId!!
    val paneRenderingId: String = paneRenderingId!!
}
