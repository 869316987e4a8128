/*
 * Wraps a required headless OAuth payload with optional pane node and rendering ids, which decode
 * to null when their keys are absent.
 */
package com.pelleza.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.pelleza.internal.networking.model.PaneOutput")
internal class PaneOutput(
    @SerialName("headless_o_auth")
    val headlessOAuth: HeadlessOAuthWrapperDto,

    @SerialName("pane_node_id")
    val paneNodeId: String? = null,

    @SerialName("pane_rendering_id")
    val paneRenderingId: String? = null,
)
