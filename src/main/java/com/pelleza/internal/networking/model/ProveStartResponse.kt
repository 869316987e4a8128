/*
 * Decodes the start response; redirect_target_url has no default, so decoding fails without it.
 */
package com.pelleza.internal.networking.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

 @Serializable
internal class ProveStartResponse(
    @SerialName("redirect_target_url")
    val redirectTargetUrl: String,
)
