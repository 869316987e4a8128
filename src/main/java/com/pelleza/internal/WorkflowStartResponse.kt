package com.pelleza.internal

import com.pelleza.internal.data.LinkEventsDto
import com.pelleza.internal.networking.model.WebviewFallback
import com.pelleza.internal.workflow.panes.data.PaneDto

/** The answer to a workflow start: the session, and the first pane or a webview fallback. */
internal class WorkflowStartResponse(
    val workflowSessionId: String,
    val continuationToken: String,
    val webviewFallback: WebviewFallback?,
    val requestId: String?,
    val nextPane: PaneDto?,
    val events: LinkEventsDto?,
)
