// SerializationConstructorMarker is deprecated as an error for hand-written code; it marks the
// seen-mask constructor that the hand-written serializer calls, as in the plugin's output.
@file:Suppress("DEPRECATION_ERROR")

package com.pelleza.internal

import kotlinx.serialization.internal.SerializationConstructorMarker

/**
 * Built by its serializer: bit n of seen0 tells that element n was read. Both flags are optional:
 * custom tabs stay enabled and eager start stays supported unless the input says otherwise.
 */
internal class ClientCapabilities(
    seen0: Int,
    disableCustomTabs: Boolean,
    supportsEagerStart: Boolean,
    serializationConstructorMarker: SerializationConstructorMarker? = null,
) {
    val disableCustomTabs: Boolean = if (seen0 and 0x1 == 0) false else disableCustomTabs
    val supportsEagerStart: Boolean = if (seen0 and 0x2 == 0) true else supportsEagerStart
}
