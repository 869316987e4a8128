package com.pelleza.internal.link

import android.app.Activity

/**
 * Stand-in for the activity that hosts the bank-link (Link) flow of the bundled com.pelleza kit.
 * The flow itself (its panes, webview and server calls) is not in this tree; LinkRedirectActivity
 * hands its redirects here: a resume as the extra "extra_resume", an OAuth return as
 * "extra_oauth_redirect_uri".
 */
internal class LinkActivity : Activity()
