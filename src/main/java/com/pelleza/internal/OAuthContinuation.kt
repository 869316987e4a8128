/*
 * Bundles the redirect URI from the OAuth response with the link token and a nested legacy
 * continuation; decoding needs all three keys.
 */
package com.pelleza.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.pelleza.internal.networking.model.OAuthContinuation")
internal class OAuthContinuation(
    @SerialName("response_redirect_uri")
    val responseRedirectUri: String,

    @SerialName("link_token")
    val linkToken: String,

    @SerialName("legacy")
    val legacy: LegacyContinuation,
)
