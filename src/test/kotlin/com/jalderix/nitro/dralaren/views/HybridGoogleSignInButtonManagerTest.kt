/*
 * Checks under Robolectric that the view manager is registered by name, creates a SignInButton,
 * and tags that button with the hybrid object that wraps it.
 */
package com.jalderix.nitro.dralaren.views

import androidx.test.core.app.ApplicationProvider
import android.app.Application
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.touch.JSResponderHandler
import com.facebook.react.uimanager.ThemedReactContext
import com.google.android.gms.common.SignInButton
import com.jalderix.nitro.dralaren.HybridGoogleSignInButton
import com.jalderix.nitro.views.HybridViewTag
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HybridGoogleSignInButtonManagerTest {
    @Test
    fun createsAGoogleSignInButtonTaggedWithItsHybridView() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val manager = HybridGoogleSignInButtonManager()

        // The 7 passed first becomes the view's id, as the later assertion requires; the other
        // arguments are the minimum createView accepts.
        val view = manager.createView(7, ThemedReactContext(BridgeReactContext(app), app), null, null, JSResponderHandler())

        assertEquals("GoogleSignInButton", manager.name)
        assertTrue(view is SignInButton)
        assertEquals(7, view.id)
        // The tag stored under HybridViewTag.id must be a HybridGoogleSignInButton whose view is
        // this very instance.
        assertSame(view, (view.getTag(HybridViewTag.id) as HybridGoogleSignInButton).view)
    }
}
