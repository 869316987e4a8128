/*
 * Models a pane's sink block; error_json and metadata_json are kept as undecoded strings beside
 * the nested result and events.
 */
package com.pelleza.internal.workflow.panes.data

import com.pelleza.internal.data.LinkEventsDto
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing errorJson decodes to null, but a missing metadataJson decodes to an empty string.
 */
@Serializable
internal class SinkDto(
    val result: SinkResultDto? = null,
    @SerialName("public_token")
    val publicToken: String = "",
    @SerialName("error_json")
    val errorJson: String? = null,
    @SerialName("metadata_json")
    val metadataJson: String = "",
    val events: LinkEventsDto? = null,
)
