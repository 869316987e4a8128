package com.pelleza.internal

/** The answer to a poll request. */
internal class WorkflowPollResponseDto(
    val oauthRedirectComplete: OAuthRedirectCompleteResponseDto?,
)
