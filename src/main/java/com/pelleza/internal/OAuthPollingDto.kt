// SerializationConstructorMarker is deprecated as an error for hand-written code; it marks the
// seen-mask constructor that the hand-written serializer calls, as in the plugin's output.
@file:Suppress("DEPRECATION_ERROR")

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
