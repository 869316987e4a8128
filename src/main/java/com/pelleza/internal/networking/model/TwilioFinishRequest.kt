package com.pelleza.internal.networking.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request for the Twilio Sna finish api call.
 * @param verificationId The verification id.
 */
 @Serializable
internal class TwilioFinishRequest(
    @SerialName("verification_id")
    val verificationId: String,
)
