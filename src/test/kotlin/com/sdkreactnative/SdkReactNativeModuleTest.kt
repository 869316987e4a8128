/*
 * Runs the SdkReactNative module end to end against the verification server. The package resolves
 * the module by name, and startVerification launches the verification activity from the resumed
 * host. Closing and then exiting the flow resolves the promise with a cancelled result map.
 * HostRun supplies the server, the SDK initialisation and the UI driving.
 */
package com.sdkreactnative

import android.app.Activity
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.WritableMap
import me.didit.sdk.HostRun
import me.didit.sdk.ui.VerificationActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import reactnative.SdkReactNativePackage

/**
 * The React Native module as the React host runs it: from the package, on a ReactApplicationContext whose current
 * activity is the host's. React Native's maps (WritableNativeMap) live in its native library, which doesn't load
 * on this JVM; Arguments.createMap hands out React Native's Java-only map instead.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SdkReactNativeModuleTest.JavaOnlyArguments::class], instrumentedPackages = ["com.facebook.react.bridge"])
class SdkReactNativeModuleTest {
    /**
     * HostRun starts the server and initialises the SDK before the test, and closes launched
     * activities and the server after it.
     */
    @get:Rule val run = HostRun()

    /**
     * Replaces createMap in the instrumented bridge classes so every result map is a JavaOnlyMap,
     * which can be compared with equals at the end.
     */
    @Implements(Arguments::class)
    class JavaOnlyArguments {
        companion object {
            @JvmStatic @Implementation fun createMap(): WritableMap = JavaOnlyMap()
        }
    }

    @Test
    fun startVerificationResolvesThePromiseWithTheResult() {
        val reactContext = BridgeReactContext(ApplicationProvider.getApplicationContext())
        val reactPackage = SdkReactNativePackage()
        assertEquals("SdkReactNative", reactPackage.reactModuleInfoProvider.getReactModuleInfos().getValue("SdkReactNative").name())
        val module = reactPackage.getModule("SdkReactNative", reactContext) as SdkReactNativeModule
        module.initialize()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Resuming the context makes the host its current activity, from which startVerification
        // must launch the UI.
        reactContext.onHostResume(host)

        val session = run.server.sessions.create("email")
        var resolved: Any? = null
        // The reject callback throws, so a rejection fails the test with its arguments; the
        // resolve callback keeps its first argument.
        module.startVerification(session.token, PromiseImpl(Callback { resolved = it[0] }, Callback { throw AssertionError("rejected: ${it.toList()}") }))
        // Robolectric only records the started intent, so the test waits for it and then launches
        // the activity itself.
        run.await("the verification UI") { shadowOf(host).peekNextStartedActivity() != null }
        ActivityScenario.launch<VerificationActivity>(shadowOf(host).nextStartedActivity).use {
            // The scenario stays open until the promise resolves, so the activity can finish its
            // work before it is closed.
            run.click("Close")
            run.click("Exit")
            run.await("the promise") { resolved != null }
        }
        // The map must hold exactly the status and the created session's id.
        assertEquals(JavaOnlyMap.of("status", "Cancelled", "sessionId", session.id), resolved)
    }
}
