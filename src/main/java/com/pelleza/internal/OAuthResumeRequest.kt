/*
 * Groups SDK metadata, device metadata and an OAuthContinuation into one serializable request, so
 * the continuation's token and redirect URI sit under the oauth_continuation key.
 */
package com.pelleza.internal

import com.pelleza.internal.networking.model.SdkMetadata
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.pelleza.internal.networking.model.OAuthResumeRequest")
internal class OAuthResumeRequest(
    @SerialName("sdk_metadata")
    val sdkMetadata: SdkMetadata,

    @SerialName("device_metadata")
    val deviceMetadata: DeviceMetadata,

    @SerialName("oauth_continuation")
    val oauthContinuation: OAuthContinuation,
)
