/*
 * Response that reports whether an OAuth redirect is complete; a missing is_complete key decodes
 * as false.
 */
package com.pelleza.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.pelleza.internal.networking.model.OAuthRedirectCompleteResponseDto")
internal class OAuthRedirectCompleteResponseDto(
    @SerialName("is_complete")
    val isComplete: Boolean = false,
)
