/*
 * Request body carrying one required oauth_state_id string, written under its snake_case key.
 */
package com.pelleza.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.pelleza.internal.networking.model.OAuthRedirectCompleteRequestDto")
internal class OAuthRedirectCompleteRequestDto(
    @SerialName("oauth_state_id")
    val oauthStateId: String,
)
