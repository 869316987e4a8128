/*
 * Runs the email step from the start, typing a wrong code and then the code the server sent, and
 * checks the mapped error text and the stored address.
 */
package me.didit.sdk.features.email

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import me.didit.sdk.DiditSdk
import me.didit.sdk.DiditSdkState
import me.didit.sdk.HostRun
import me.didit.sdk.VerificationResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The email step from the start: a wrong code shows the mapped error, and the right one then finishes. */
@RunWith(AndroidJUnit4::class)
class EmailStepTest {
    @get:Rule val run = HostRun()

    @Test fun wrongCodeShowsInvalidCodeAndTheSentCodeThenCompletes() {
        DiditSdk.startVerification(workflowId = "email", onResult = run.onResult)
        run.awaitState(DiditSdkState.Ready)
        run.launchUi()
        run.click("Start verification")
        run.await("the email step") { run.shows("Send code") }
        run.compose.onNode(hasSetTextAction()).performTextInput("ana@example.com")
        run.click("Send code")
        // Waiting for both the outbox and "Verify" makes sure the code field is on screen before
        // anything is typed.
        run.await("the code") { run.server.outbox.isNotEmpty() && run.shows("Verify") }
        // The session is looked up by the token the SDK holds, so its fields can be checked after
        // the flow completes.
        val session = run.server.sessions.byToken(DiditSdk.sessionToken)!!
        val code = run.server.outbox.last().code!!
        // Each digit is raised by one modulo 10, so "2709" becomes "3810": a code of the same
        // length that differs in every digit.
        run.compose.onNode(hasSetTextAction()).performTextInput(code.map { '0' + (it - '0' + 1) % 10 }.joinToString(""))
        run.await("the mapped error") { run.shows("Invalid code") }
        // OK closes the error dialog, and the right code then goes into the same field.
        run.click("OK")
        run.compose.onNode(hasSetTextAction()).performTextInput(code)
        run.click("Continue")
        assertTrue(run.awaitResult() is VerificationResult.Completed)
        assertEquals("ana@example.com", session.fields["email"].asString)
    }
}
