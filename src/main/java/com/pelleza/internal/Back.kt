package com.pelleza.internal

import kotlinx.serialization.internal.SerializationConstructorMarker

/**
 * The back event; it has no fields, so its serializer hands an empty seen mask.
 */
internal class Back(
    seen0: Int,
    serializationConstructorMarker: SerializationConstructorMarker? = null,
)
