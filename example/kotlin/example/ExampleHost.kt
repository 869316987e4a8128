/*
 * The start command's example host (README, "Start"): what a host app does with the SDK, and no more, run under
 * Robolectric against the verification server's stand-in (stubs/server): DiditSdk.initialize, startVerification by
 * workflow id (or by a token that the host's backend got from the server) with a Configuration, wait for Ready,
 * launchVerificationUI, then go through the screens as a user would. It prints each SDK state, each screen shown
 * and the VerificationResult that reaches onResult, and saves a PNG of each screen under target/example/ where
 * Robolectric's native graphics run (the pom's start profile turns them on for x86-64 Linux; their library has no
 * Arm Linux build, so there no PNG is made).
 *   -Dexample.workflow=<id of stubs/server/workflows/<id>.json> (default "email"), -Dexample.token=true.
 */
package example

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import me.didit.sdk.Configuration
import me.didit.sdk.DiditSdk
import me.didit.sdk.DiditSdkState
import me.didit.sdk.HostRun
import me.didit.sdk.core.localization.SupportedLanguage
import me.didit.sdk.ui.VerificationActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.config.ConfigurationRegistry

/** A screen the user may meet: [marker] (a text or content description) tells it, [act] is what the user does there. */
class Screen(val name: String, val marker: String, val act: HostRun.() -> Unit)

/**
 * The screens of the example's workflows, tried in order. A feature's screens come from its own file here
 * (`val <feature>Screens = listOf(Screen(…))`), added to this list before the closing screens.
 */
val SCREENS = listOf(
    Screen("start", "Start verification") { click("Start verification") },
    Screen("email", "Verify your email") {
        compose.onNode(hasSetTextAction()).performTextInput("ana@example.com")
        click("Send code")
        await("the mailed code") { server.outbox.isNotEmpty() && shows("Verify") }
        println("  code from the mail: ${server.outbox.last().code}")
        compose.onNode(hasSetTextAction()).performTextInput(server.outbox.last().code!!)
    },
) + phoneScreens + documentScreens + faceScreens + poaScreens + questionnaireScreens + kybScreens + nfcScreens + listOf(
    Screen("done (approved)", "Verification approved") { click("Continue") },
    Screen("done (in review)", "Verification in review") { click("Continue") },
    Screen("done (declined)", "Verification declined") { click("Continue") },
    Screen("done (expired)", "Session expired") { click("Continue") },
    Screen("error", "Error") { click("Cancel") },
)

@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    @get:Rule val run = HostRun()
    private val out = File(System.getProperty("example.dir", "target/example")).apply { mkdirs() }

    @Test
    fun verify() {
        val workflow = System.getProperty("example.workflow", "email")
        val configuration = Configuration(languageLocale = SupportedLanguage.ENGLISH)
        val stateLogScope = CoroutineScope(Dispatchers.Unconfined)
        stateLogScope.launch { DiditSdk.state.collect { println("state: ${it::class.simpleName}${(it as? DiditSdkState.Error)?.let { e -> " (${e.message})" } ?: ""}") } }

        if (System.getProperty("example.token") == "true") {
            val token = run.server.sessions.create(workflow, vendorData = "example-user").token
            println("token from the host's backend: $token")
            DiditSdk.startVerification(token, configuration, run.onResult)
        } else {
            DiditSdk.startVerification(workflowId = workflow, vendorData = "example-user", configuration = configuration, onResult = run.onResult)
        }
        run.awaitState(DiditSdkState.Ready)
        val ui = run.launchUi()
        if (!nativeGraphics) println("(no screen PNGs: Robolectric's native graphics don't run on this machine)")

        var shown = 0
        while (run.result == null) {
            var screen: Screen? = null
            run.await("a known screen") { run.result != null || SCREENS.firstOrNull { run.shows(it.marker) }.also { screen = it } != null }
            val current = screen ?: break
            println("screen: ${current.name}")
            capture(ui, ++shown, current.name)
            current.act(run)
            run.await("the next screen") { run.result != null || !run.shows(current.marker) }
        }
        println("result: ${run.result}")
        stateLogScope.cancel()
    }

    private val nativeGraphics get() = ConfigurationRegistry.get(GraphicsMode.Mode::class.java) == GraphicsMode.Mode.NATIVE

    /** Draws the activity's window into a PNG (a real picture only with native graphics). */
    private fun capture(ui: ActivityScenario<VerificationActivity>, n: Int, name: String) {
        if (!nativeGraphics) return
        val file = File(out, "%02d-%s.png".format(n, name.replace(Regex("\\W+"), "-").trim('-')))
        ui.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("  saved $file")
    }
}
