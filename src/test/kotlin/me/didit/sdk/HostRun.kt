package me.didit.sdk

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.ViewGroup
import androidx.compose.runtime.tooling.CompositionData
import androidx.compose.runtime.tooling.CompositionGroup
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import me.didit.sdk.ui.VerificationActivity
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import verificationserver.VerificationServer

/**
 * The host app's part of a verification, run against the verification server's stand-in (stubs/server), which
 * it starts for each test: DiditSdk.initialize, startVerification, launchVerificationUI from a host activity,
 * and the result that reaches onResult. [compose] drives the screens as a user would.
 */
class HostRun : TestRule {
    val compose: ComposeTestRule = createEmptyComposeRule()
    val server = VerificationServer()
    var result: VerificationResult? = null
        private set

    override fun apply(base: Statement, description: Description): Statement = compose.apply(object : Statement() {
        override fun evaluate() {
            server.start()
            try {
                // A new process has no FileProvider roots cached; Robolectric keeps the static cache between tests,
                // each with its own cache folder.
                (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
                DiditSdk.initialize(ApplicationProvider.getApplicationContext())
                base.evaluate()
            } finally {
                // Robolectric keeps a finished activity, and its compositions' effects, until it is destroyed.
                launched.forEach { it.close() }
                server.close()
            }
        }
    }, description)

    val onResult: (VerificationResult) -> Unit = { result = it }

    /** Lets the app run (main looper, compose frames, both clocks, the server's threads) until [done] holds. */
    fun await(what: String, seconds: Long = 20, done: () -> Boolean) {
        val end = System.nanoTime() + seconds * 1_000_000_000
        while (!done()) {
            check(System.nanoTime() < end) { "Timed out waiting for $what (state ${DiditSdk.state.value})" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            compose.mainClock.advanceTimeBy(50)
            Thread.sleep(5)
        }
    }

    fun awaitState(state: DiditSdkState) = await("state $state") { DiditSdk.state.value == state }

    fun awaitResult(): VerificationResult {
        await("the result") { result != null }
        return result!!
    }

    /** The verification activity's compositions, collected as a layout inspector does (set up by [launchUi]). */
    val compositions = mutableSetOf<CompositionData>()

    /** An object that the activity's composition remembers (a step's coordinator, a WebView), or null. */
    fun <T> remembered(type: Class<T>): T? {
        fun find(g: CompositionGroup): T? =
            g.data.firstNotNullOfOrNull { if (type.isInstance(it)) type.cast(it) else null } ?: g.compositionGroups.firstNotNullOfOrNull(::find)
        return compositions.firstNotNullOfOrNull { c -> c.compositionGroups.firstNotNullOfOrNull(::find) }
    }

    inline fun <reified T> remembered(): T? = remembered(T::class.java)

    /** The host's activity launches the verification UI; Robolectric starts the activity it asked for. */
    fun launchUi(): ActivityScenario<VerificationActivity> {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ApplicationProvider.getApplicationContext<Application>().registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            // Started: its content view is set, not yet composed.
            override fun onActivityStarted(activity: Activity) {
                if (activity is VerificationActivity) activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
                    .setTag(androidx.compose.ui.R.id.inspection_slot_table_set, compositions)
            }
            override fun onActivityCreated(activity: Activity, state: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        DiditSdk.launchVerificationUI(host)
        return ActivityScenario.launch<VerificationActivity>(checkNotNull(shadowOf(host).nextStartedActivity) { "No activity launched" })
            .also { launched += it }
    }

    private val launched = mutableListOf<ActivityScenario<VerificationActivity>>()

    /** Whether a node with [text] as its text or its content description is on screen. */
    fun shows(text: String) = nodes(text).fetchSemanticsNodes(atLeastOneRootRequired = false).isNotEmpty()

    private fun nodes(text: String) = compose.onAllNodesWithText(text).takeIf { it.fetchSemanticsNodes(false).isNotEmpty() }
        ?: compose.onAllNodesWithContentDescription(text)

    /** Waits for the node with [text] (or that content description), scrolls it into view if it can, and clicks it. */
    fun click(text: String) {
        await("\"$text\"") { shows(text) }
        nodes(text)[0].apply { runCatching { performScrollTo() } }.performClick()
    }
}
