// SerializationConstructorMarker is deprecated as an error for hand-written code; it marks the
// seen-mask constructor that the hand-written serializer calls, as in the plugin's output.
@file:Suppress("DEPRECATION_ERROR")

package com.pelleza.internal.workflow.model

import com.pelleza.internal.OAuthPollingDto
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * A pane's headless OAuth step, built by its serializer: bit n of seen0 tells that element n was
 * read. login_uri and oauth_state_id are required; polling is null when absent.
 */
@Serializable(with = `HeadlessOAuthDto$$serializer`::class)
@OptIn(InternalSerializationApi::class)
internal class HeadlessOAuthDto(
    seen0: Int,
    loginUri: String?,
    oauthStateId: String?,
    polling: OAuthPollingDto?,
    serializationConstructorMarker: SerializationConstructorMarker? = null,
) {
    init {
        if (seen0 and 0x3 != 0x3) throwMissingFieldException(seen0, 0x3, `HeadlessOAuthDto$$serializer`.descriptor)
    }

    val loginUri: String = loginUri!!
    val oauthStateId: String = oauthStateId!!
    val polling: OAuthPollingDto? = polling
}
