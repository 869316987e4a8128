package com.pelleza.internal

import kotlinx.serialization.internal.SerializationConstructorMarker

/**
 * How often and how long to poll for an OAuth result, built by its serializer. Both are null when
 * absent.
 */
internal class OAuthPollingDto(
    seen0: Int,
    val intervalMs: Long?,
    val maxDurationMs: Long?,
    serializationConstructorMarker: SerializationConstructorMarker? = null,
)
