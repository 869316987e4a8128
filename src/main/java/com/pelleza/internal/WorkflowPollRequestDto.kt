package com.pelleza.internal

/** The body that asks whether the OAuth redirect of a session has completed. */
internal class WorkflowPollRequestDto(
    val workflowSessionId: String,
    val oauthRedirectComplete: OAuthRedirectCompleteRequestDto,
)
