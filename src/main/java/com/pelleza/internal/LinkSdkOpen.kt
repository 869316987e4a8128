// SerializationConstructorMarker is deprecated as an error for hand-written code; it marks the
// seen-mask constructor that the hand-written serializer calls, as in the plugin's output.
@file:Suppress("DEPRECATION_ERROR")

package com.pelleza.internal

import com.pelleza.internal.networking.model.`LinkSdkOpen$$serializer`
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * The SDK-open event, built by its serializer: bit 0 of seen0 tells that the required link_open_id
 * was read.
 */
@OptIn(InternalSerializationApi::class)
internal class LinkSdkOpen(
    seen0: Int,
    linkOpenId: String?,
    serializationConstructorMarker: SerializationConstructorMarker? = null,
) {
    init {
        if (seen0 and 0x1 != 0x1) throwMissingFieldException(seen0, 0x1, `LinkSdkOpen$$serializer`.descriptor)
    }

    val linkOpenId: String = linkOpenId!!
}
