package com.pelleza.internal

import com.pelleza.internal.networking.model.WebviewFallback
import com.pelleza.internal.workflow.panes.data.PaneDto

/** The answer to a next request: the next pane, or a webview fallback. */
internal class WorkflowNextResponseDto(
    val workflowSessionId: String,
    val webviewFallback: WebviewFallback?,
    val requestId: String?,
    val nextPane: PaneDto?,
)
