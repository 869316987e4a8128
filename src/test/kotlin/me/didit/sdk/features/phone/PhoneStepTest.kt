/*
 * Drives the phone step through HostRun. Each test starts the "phone" workflow, waits for Ready,
 * launches the SDK's UI and waits for the phone screen before acting. The tests then check what
 * run.server recorded in its outbox and session. One test follows country, channel, send, resend
 * and code entry to the email step. The other shows that a number too short for its country keeps
 * the send button disabled and reaches no request.
 */
package me.didit.sdk.features.phone

import android.os.Looper
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import me.didit.sdk.DiditSdk
import me.didit.sdk.DiditSdkState
import me.didit.sdk.HostRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The phone step from the start, on a workflow offering Spain (SMS, WhatsApp) and the UK (SMS), then email. */
@RunWith(AndroidJUnit4::class)
class PhoneStepTest {
    @get:Rule val run = HostRun()
    /**
     * Computed on each access, because DiditSdk.sessionToken exists only after openPhoneStep has
     * started verification; the !! fails the test if the server holds no session for that token.
     */
    private val session get() = run.server.sessions.byToken(DiditSdk.sessionToken)!!

    /**
     * The order matters: the UI is launched only after the SDK reports Ready, and the wait for the
     * heading makes sure the phone screen's nodes exist before the tests click them.
     */
    private fun openPhoneStep() {
        DiditSdk.startVerification(workflowId = "phone", onResult = run.onResult)
        run.awaitState(DiditSdkState.Ready)
        run.launchUi()
        run.click("Start verification")
        run.await("the phone step") { run.shows("Verify your phone number") }
    }

    @Test fun countryChannelSendResendAndCodeMoveToTheNextStep() {
        openPhoneStep()
        run.click("Select country")
        run.click("Spain (+34)")
        // onNode requires exactly one match, so this relies on the number field being the screen's
        // only node with a set-text action.
        run.compose.onNode(hasSetTextAction()).performTextInput("612 345 678")
        run.click("Choose another method") // WhatsApp is Spain's default; SMS is the other
        run.click("SMS")
        run.click("Send code via SMS")
        // Waits for both the outbox and the code screen, so the assertion below sees the sent
        // message; the number is expected as +34612345678, the calling code followed by the digits
        // with their spaces removed.
        run.await("the code") { run.server.outbox.isNotEmpty() && run.shows("Verify") }
        assertEquals("sms" to "+34612345678", run.server.outbox.last().let { it.channel to it.to })

        // Advancing the main looper by 61 seconds lets the resend timer run out, after which
        // Resend code can be clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)) // the resend timer
        run.click("Resend code")
        run.await("the second code") { run.server.outbox.size == 2 }
        // Typing the latest code, the one from the resend, moves the flow on without any further
        // tap; the server's current step then confirms the move to email.
        run.compose.onNode(hasSetTextAction()).performTextInput(run.server.outbox.last().code!!)
        run.await("the email step") { run.shows("Verify your email") }
        assertEquals("EMAIL_VERIFICATION", session.currentStep)
    }

    @Test fun numberTooShortForItsCountryIsRefusedBeforeAnyRequest() {
        openPhoneStep()
        val field = run.compose.onNode(hasSetTextAction())
        field.performTextInput("555 0100")
        run.compose.onNodeWithText("Send code via SMS").assertIsNotEnabled()
        // The keyboard's action must not submit either; the test waits one real second, giving any
        // request time to arrive, before checking that the session state has no phone entry.
        field.performImeAction()
        val later = System.currentTimeMillis() + 1000
        run.await("a second") { System.currentTimeMillis() > later }
        assertFalse(session.state.containsKey("phone"))
        // performTextInput appends, so the field now holds more digits and the button enables,
        // which shows that the refusal came from the number's length alone.
        field.performTextInput("123")
        run.compose.onNodeWithText("Send code via SMS").assertIsEnabled()
    }
}
