// SerializationConstructorMarker is deprecated as an error for hand-written code; it marks the
// seen-mask constructor that the hand-written serializer calls, as in the plugin's output.
@file:Suppress("DEPRECATION_ERROR")

package com.pelleza.internal

import com.pelleza.internal.networking.model.`ClientEvent$$serializer`
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * An event the client reports, built by its serializer: bit n of seen0 tells that element n was
 * read. client_published_at is required; the session id is "" and each payload null when absent.
 */
@OptIn(InternalSerializationApi::class)
internal class ClientEvent(
    seen0: Int,
    workflowSessionId: String?,
    clientPublishedAt: String?,
    linkSdkOpen: LinkSdkOpen?,
    back: Back?,
    webviewFallbackOpen: WebviewFallbackOpenDto?,
    serializationConstructorMarker: SerializationConstructorMarker? = null,
) {
    init {
        if (seen0 and 0x2 != 0x2) throwMissingFieldException(seen0, 0x2, `ClientEvent$$serializer`.descriptor)
    }

    val workflowSessionId: String = if (seen0 and 0x1 == 0) "" else workflowSessionId!!
    val clientPublishedAt: String = clientPublishedAt!!
    val linkSdkOpen: LinkSdkOpen? = linkSdkOpen
    val back: Back? = back
    val webviewFallbackOpen: WebviewFallbackOpenDto? = webviewFallbackOpen
}
