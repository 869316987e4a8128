/*
 * Decodes the finish response body; requestId stays null when request_id is absent.
 */
package com.pelleza.internal.networking.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal class ProveFinishResponse(
    @SerialName("request_id")
    val requestId: String? = null,
)
