/*
 * Opens LinkRedirectActivity with VIEW intents and checks what it forwards to LinkActivity. An
 * OAuth redirect passes its whole URI with clear-top and single-top flags and sets the shared
 * redirecting flag. A resume link carries only a boolean extra, and other hosts or schemes start
 * nothing.
 */
package com.pelleza.internal.redirect

import android.content.Intent
import android.net.Uri
import com.pelleza.internal.OAuthState
import com.pelleza.internal.link.LinkActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LinkRedirectActivityTest {
    /**
     * The activity is only created, so routing must happen in onCreate for these assertions to see
     * it.
     */
    private fun open(uri: String) =
        Robolectric.buildActivity(LinkRedirectActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(uri))).create().get()

    @Test
    fun forwardsAnOAuthRedirectToLinkActivity() {
        // OAuthState is global; resetting it first makes the later true prove that this redirect
        // set it.
        OAuthState.isRedirecting = false
        val uri = "plaid://redirect?oauth_state_id=4f1c&code=xyz"

        val activity = open(uri)

        val forwarded = shadowOf(activity).nextStartedActivity
        assertEquals(LinkActivity::class.java.name, forwarded.component!!.className)
        assertEquals(uri, forwarded.getStringExtra("extra_oauth_redirect_uri"))
        // Flags are compared with equals, so no other flag may be set on the forwarded intent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, forwarded.flags)
        assertTrue(OAuthState.isRedirecting)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun resumesWithAFlagAndDropsOtherLinks() {
        val resume = shadowOf(open("plaid://resume")).nextStartedActivity
        assertTrue(resume.getBooleanExtra("extra_resume", false))
        assertNull(resume.getStringExtra("extra_oauth_redirect_uri"))

        // An unknown host still finishes the activity without starting another one.
        val unknownHost = open("plaid://elsewhere")
        assertNull(shadowOf(unknownHost).nextStartedActivity)
        assertTrue(unknownHost.isFinishing)
        assertNull(shadowOf(open("https://example.com/redirect")).nextStartedActivity)
    }
}
