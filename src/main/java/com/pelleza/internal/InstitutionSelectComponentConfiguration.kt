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
