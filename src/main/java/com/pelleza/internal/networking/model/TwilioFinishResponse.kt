package com.pelleza.internal.networking.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Response from the Twilio Sna finish api call.
 * @param requestId The request id returned by the finish api call.
 */
 @Serializable
internal class TwilioFinishResponse(
    @SerialName("request_id")
    val requestId: String? = null,
)
