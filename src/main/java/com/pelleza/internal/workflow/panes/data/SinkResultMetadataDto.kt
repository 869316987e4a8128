/*
 * Decodes result metadata with session id, institution and accounts; a missing accounts key yields
 * an empty list, not null.
 */
package com.pelleza.internal.workflow.panes.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal class SinkResultMetadataDto(
    @SerialName("link_session_id")
    val linkSessionId: String = "",
    val institution: SinkInstitutionDto? = null,
    val accounts: List<SinkAccountDto> = emptyList(),
)
