/*
 * Decodes a sink's nested result; its public_token is separate from the identically keyed field on
 * SinkDto.
 */
package com.pelleza.internal.workflow.panes.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal class SinkResultDto(
    val callback: String = "",
    @SerialName("public_token")
    val publicToken: String = "",
    val metadata: SinkResultMetadataDto? = null,
)
