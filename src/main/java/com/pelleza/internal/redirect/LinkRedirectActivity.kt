package com.pelleza.internal.redirect

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.pelleza.internal.AppLoggers
import com.pelleza.internal.LogLevel
import com.pelleza.internal.OAuthRedirect
import com.pelleza.internal.OAuthState
import com.pelleza.internal.RedirectTarget
import com.pelleza.internal.ResumeRedirect
import com.pelleza.internal.link.LinkActivity
import com.pelleza.link.Plaid

/**
 * An activity that handles various Link redirects.
 */
internal class LinkRedirectActivity : Activity() {
    /**
     * Parses the incoming URI and forwards a valid redirect to LinkActivity. It finishes in every
     * case, so this activity never stays open.
     */
    @Suppress("UNUSED_CHANGED_VALUE")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Plaid.initializePlog()

        // An optional RedirectTarget, null if the redirect is invalid
        var redirectTarget: RedirectTarget? = null

        val data = intent?.data
        // Only the plaid scheme is accepted. A host other than resume or redirect leaves the
        // target null, so nothing is forwarded.
        if (data?.scheme == "plaid") {
            // Redirect was a plaid: scheme, parse it into a RedirectTarget.
            redirectTarget =
                when (data.host) {
                    "resume" -> ResumeRedirect
                    "redirect" -> OAuthRedirect(uri = data.toString())
                    else -> {
                        // The URI is plaid: but isn't a valid RedirectTarget
                        AppLoggers.logger.log(
                            LogLevel.WARN,
                            null,
                            "LinkRedirectActivity received unexpected host: ${data.host}"
                        )
                        null
                    }
                }
        } else {
            // The URI is missing or isn't a plaid: URI.
            AppLoggers.logger.log(
                LogLevel.WARN,
                null,
                "LinkRedirectActivity received unexpected URI: $data"
            )
        }

        // Flag that an OAuth redirect is being handled.
        if (redirectTarget is OAuthRedirect) {
            // Set before startActivity, so the flag is already true when LinkActivity handles the
            // redirect.
            OAuthState.isRedirecting = true
        }

        val redirectAction = redirectTarget
        if (redirectAction != null) {
            // Forward the redirect back to LinkActivity.
            val intent =
                Intent(
                    this@LinkRedirectActivity,
                    LinkActivity::class.java
                )
            // CLEAR_TOP with SINGLE_TOP reuses a running LinkActivity. Activities above it are
            // closed, and the intent is delivered through onNewIntent instead of creating a new
            // instance.
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP
            // OAuth passes the full redirect URI on; resume carries only a boolean flag.
            when (redirectAction) {
                is ResumeRedirect -> intent.putExtra(
                    "extra_resume",
                    true
                )
                is OAuthRedirect -> intent.putExtra(
                    "extra_oauth_redirect_uri",
                    redirectAction.uri
                )
            }
            startActivity(intent)
        }
        finish()
    }
}
