// SerializationConstructorMarker is deprecated as an error for hand-written code; it marks the
// seen-mask constructor that the hand-written serializer calls, as in the plugin's output.
@file:Suppress("DEPRECATION_ERROR")

package com.pelleza.internal

import kotlinx.serialization.internal.SerializationConstructorMarker

/**
 * The back event; it has no fields, so its serializer hands an empty seen mask.
 */
internal class Back(
    seen0: Int,
    serializationConstructorMarker: SerializationConstructorMarker? = null,
)
