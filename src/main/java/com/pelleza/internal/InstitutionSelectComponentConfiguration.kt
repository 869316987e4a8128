// SerializationConstructorMarker is deprecated as an error for hand-written code; it marks the
// seen-mask constructor that the hand-written serializer calls, as in the plugin's output.
@file:Suppress("DEPRECATION_ERROR")

package com.pelleza.internal

import com.pelleza.internal.networking.model.`InstitutionSelectComponentConfiguration$$serializer`
import kotlinx.serialization.Serializable
import kotlinx.serialization.internal.SerializationConstructorMarker

/**
 * The institution select component configuration; it has no fields, so its serializer hands an
 * empty seen mask.
 */
@Serializable(with = `InstitutionSelectComponentConfiguration$$serializer`::class)
internal class InstitutionSelectComponentConfiguration(
    seen0: Int,
    serializationConstructorMarker: SerializationConstructorMarker? = null,
)
