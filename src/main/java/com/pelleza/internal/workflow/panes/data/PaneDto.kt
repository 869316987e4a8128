/*
 * Decodes one workflow pane from JSON; SerialName maps snake_case keys such as pane_node_id onto
 * the Kotlin properties.
 */
package com.pelleza.internal.workflow.panes.data

import com.pelleza.internal.workflow.model.HeadlessOAuthDto
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys fall back to the defaults, which are empty strings or null.
 */
@Serializable
internal class PaneDto(
    val id: String = "",
    @SerialName("short_description")
    val shortDescription: String = "",
    @SerialName("headless_o_auth")
    val headlessOAuth: HeadlessOAuthDto? = null,
    @SerialName("pane_node_id")
    val paneNodeId: String? = null,
    val sink: SinkDto? = null,
)
