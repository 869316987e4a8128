/*
 * Names the institution inside sink result metadata; both fields default to empty strings when
 * absent.
 */
package com.pelleza.internal.workflow.panes.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal class SinkInstitutionDto(
    val name: String = "",
    @SerialName("institution_id")
    val institutionId: String = "",
)
