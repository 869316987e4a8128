package com.pelleza.internal

/** Where a plaid: redirect sends LinkActivity. */
internal sealed interface RedirectTarget

/** plaid://resume: go on with the flow that is open. */
internal object ResumeRedirect : RedirectTarget

/** plaid://redirect…: the return from a bank's OAuth page, with the full redirect URI. */
internal data class OAuthRedirect(val uri: String) : RedirectTarget
