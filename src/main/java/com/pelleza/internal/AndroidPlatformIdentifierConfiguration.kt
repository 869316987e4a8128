// SerializationConstructorMarker is deprecated as an error for hand-written code; it marks the
// seen-mask constructor that the hand-written serializer calls, as in the plugin's output.
@file:Suppress("DEPRECATION_ERROR")

package com.pelleza.internal

import com.pelleza.internal.networking.model.`AndroidPlatformIdentifierConfiguration$$serializer`
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * Built by its serializer: bit 0 of seen0 tells that the required android_id was read.
 */
@Serializable(with = `AndroidPlatformIdentifierConfiguration$$serializer`::class)
@OptIn(InternalSerializationApi::class)
internal class AndroidPlatformIdentifierConfiguration(
    seen0: Int,
    androidId: String?,
    serializationConstructorMarker: SerializationConstructorMarker? = null,
) {
    init {
        if (seen0 and 0x1 != 0x1) {
            throwMissingFieldException(seen0, 0x1, `AndroidPlatformIdentifierConfiguration$$serializer`.descriptor)
        }
    }

    val androidId: String = androidId!!
}
