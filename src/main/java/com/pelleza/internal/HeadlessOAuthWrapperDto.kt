// SerializationConstructorMarker is deprecated as an error for hand-written code; it marks the
// seen-mask constructor that the hand-written serializer calls, as in the plugin's output.
@file:Suppress("DEPRECATION_ERROR")

package com.pelleza.internal

import com.pelleza.internal.networking.model.`HeadlessOAuthWrapperDto$$serializer`
import com.pelleza.internal.networking.model.SubmitWrapperDto
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * Built by its serializer: bit 0 of seen0 tells that the required submit was read.
 */
@Serializable(with = `HeadlessOAuthWrapperDto$$serializer`::class)
@OptIn(InternalSerializationApi::class)
internal class HeadlessOAuthWrapperDto(
    seen0: Int,
    submit: SubmitWrapperDto?,
    serializationConstructorMarker: SerializationConstructorMarker? = null,
) {
    init {
        if (seen0 and 0x1 != 0x1) throwMissingFieldException(seen0, 0x1, `HeadlessOAuthWrapperDto$$serializer`.descriptor)
    }

    val submit: SubmitWrapperDto = submit!!
}
