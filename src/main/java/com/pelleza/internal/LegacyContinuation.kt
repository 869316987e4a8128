// SerializationConstructorMarker is deprecated as an error for hand-written code; it marks the
// seen-mask constructor that the hand-written serializer calls, as in the plugin's output.
@file:Suppress("DEPRECATION_ERROR")

package com.pelleza.internal

import com.pelleza.internal.networking.model.`LegacyContinuation$$serializer`
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * Built by its serializer: bit 0 of seen0 tells that the required oauth_state_id was read.
 */
@Serializable(with = `LegacyContinuation$$serializer`::class)
@OptIn(InternalSerializationApi::class)
internal class LegacyContinuation(
    seen0: Int,
    oauthStateId: String?,
    serializationConstructorMarker: SerializationConstructorMarker? = null,
) {
    init {
        if (seen0 and 0x1 != 0x1) throwMissingFieldException(seen0, 0x1, `LegacyContinuation$$serializer`.descriptor)
    }

    val oauthStateId: String = oauthStateId!!
}
