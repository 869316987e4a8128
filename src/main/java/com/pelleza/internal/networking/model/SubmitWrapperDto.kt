package com.pelleza.internal.networking.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields to send with submit.
 */
@Serializable
internal class SubmitWrapperDto(
    @SerialName("response_redirect_uri")
    val responseRedirectUri: String? = null,
    @SerialName("oauth_state_id")
    val oauthStateId: String? = null,
)
