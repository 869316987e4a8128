package com.pelleza.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The embedded component configuration.
 * @property institutionSelectComponentConfiguration The institution select component configuration.
 */
@Serializable
@SerialName("com.pelleza.internal.networking.model.EmbeddedComponentConfiguration")
internal data class EmbeddedComponentConfiguration(
    @SerialName("institution_select_component_configuration")
    val institutionSelectComponentConfiguration: InstitutionSelectComponentConfiguration,
)
