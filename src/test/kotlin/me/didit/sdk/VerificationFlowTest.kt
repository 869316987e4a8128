/*
 * Drives whole verifications the way a host app would: each test starts DiditSdk, waits for its
 * state, opens the UI through the HostRun rule and clicks by visible text, then checks the result
 * delivered to run.onResult against what run.server recorded. Sessions are either made by the SDK
 * from a workflow id and vendor data, or made first on the server and handed over by token.
 * passEmailStep is shared by the tests whose workflow contains the email step.
 */
package me.didit.sdk

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The verification jobs from DiditSdk through VerificationActivity, against the server's stand-in. */
@RunWith(RobolectricTestRunner::class)
class VerificationFlowTest {
    /**
     * The rule gives each test its server, its result callback and its Compose handles, and the
     * tests reach them only through run.
     */
    @get:Rule val run = HostRun()

    @Test
    fun workflowRunsFromStartThroughItsStepToDoneAndCompletes() {
        DiditSdk.startVerification(workflowId = "email", vendorData = "user-1", onResult = run.onResult)
        // The UI is launched only after Ready, so the session the start fetched is there when the
        // first screen shows.
        run.awaitState(DiditSdkState.Ready)
        run.launchUi()
        run.click("Start verification")
        passEmailStep()
        // single() asserts that the start made exactly one session for this workflow and vendor.
        val session = run.server.sessions.ofVendor(run.server.workflows["email"]!!, "user-1").single()
        assertEquals(VerificationResult.Completed(SessionData(session.id, VerificationStatus.APPROVED)), run.awaitResult())
        // The start screen's button click is reported to the server as an event tagged with the
        // step it came from.
        assertTrue(session.events.any { it["event_type"] == "BUTTON_CLICKED" && it["step"] == "START_KYC" })
    }

    @Test
    fun sessionResubmittedByTheReviewerShowsItsReasonsThenRunsTheFeatureAgain() {
        val session = run.server.sessions.create("email")
        // advance takes the fresh session to Approved, as the next line asserts, so the resubmit
        // reopens an already reviewed session.
        session.advance()
        assertEquals("Approved", session.status)
        session.resubmit("EMAIL_VERIFICATION", mapOf("email" to "DISPOSABLE_EMAIL_DETECTED"))
        DiditSdk.startVerification(session.token, onResult = run.onResult)
        run.awaitState(DiditSdkState.Ready)
        run.launchUi()
        run.await("the resubmit info") { run.shows("Please resubmit") && run.shows("Temporary email addresses are not accepted.") }
        run.click("Continue")
        run.click("Start verification")
        passEmailStep()
        assertEquals(VerificationResult.Completed(SessionData(session.id, VerificationStatus.APPROVED)), run.awaitResult())
        // The stored field holds the address entered during the re-run of the step.
        assertEquals("ana@example.com", session.fields["email"].asString)
    }

    @Test
    fun closingAndConfirmingTheExitCancels() {
        DiditSdk.startVerification(workflowId = "email", onResult = run.onResult)
        run.awaitState(DiditSdkState.Ready)
        // The id is read before the UI runs because the cancelled result must carry the same id,
        // with status PENDING.
        val sessionId = DiditSdk.sessionId!!
        run.launchUi()
        run.click("Close")
        run.click("Exit")
        assertEquals(VerificationResult.Cancelled(SessionData(sessionId, VerificationStatus.PENDING)), run.awaitResult())
    }

    @Test
    fun nfcStepWithoutItsModuleShowsNotSupportedAndItsCloseCancels() {
        DiditSdk.startVerification(workflowId = "nfc", onResult = run.onResult)
        run.awaitState(DiditSdkState.Ready)
        val sessionId = DiditSdk.sessionId!!
        run.launchUi()
        run.click("Start verification")
        // The title is read from resources so the check follows the string's text rather than a
        // copy of it.
        val notSupported = ApplicationProvider.getApplicationContext<Context>().getString(R.string.nfc_not_supported_title)
        run.await("the not-supported screen") { run.shows(notSupported) }
        run.click("Close")
        run.click("Exit")
        assertEquals(VerificationResult.Cancelled(SessionData(sessionId, VerificationStatus.PENDING)), run.awaitResult())
    }

    @Test
    fun unknownTokenEndsInTheErrorState() {
        // A token the server doesn't know ends in the Error state carrying the server's message;
        // no result is awaited here.
        DiditSdk.startVerification("not-a-token", onResult = run.onResult)
        run.awaitState(DiditSdkState.Error("Session expired"))
    }

    @Test
    fun vendorWithoutRetriesLeftIsRetryBlocked() {
        DiditSdk.startVerification(workflowId = "short-lived", vendorData = "user-2", onResult = run.onResult)
        run.awaitState(DiditSdkState.Ready)
        Thread.sleep(1100) // the workflow's sessions live one second
        // The vendor's only session has expired by now, so this second start ends at once in a
        // Failed result with RetryBlocked instead of reaching Ready.
        DiditSdk.startVerification(workflowId = "short-lived", vendorData = "user-2", onResult = run.onResult)
        val result = run.awaitResult() as VerificationResult.Failed
        assertEquals(VerificationError.RetryBlocked, result.error)
    }

    @Test
    fun verificationStartedFromTheResultCallbackDeliversItsOwnResult() {
        DiditSdk.startVerification(workflowId = "short-lived", vendorData = "user-3", onResult = run.onResult)
        run.awaitState(DiditSdkState.Ready)
        Thread.sleep(1100)
        // The host retries from its callback; the retry is blocked as well and reports that to its own callback.
        DiditSdk.startVerification(workflowId = "short-lived", vendorData = "user-3", onResult = {
            DiditSdk.startVerification(workflowId = "short-lived", vendorData = "user-3", onResult = run.onResult)
        })
        // Only the nested start reports to run.onResult, so the RetryBlocked awaited here is the
        // retry's own result, delivered from inside the first callback.
        assertEquals(VerificationError.RetryBlocked, (run.awaitResult() as VerificationResult.Failed).error)
    }

    @Test
    fun expiredSessionShowsTheErrorScreenWhoseCancelEndsTheFlow() {
        // Made before the one-second sleep, the session has expired by the time the SDK opens it,
        // yet the start still reaches Ready and the UI shows the expired screen.
        val session = run.server.sessions.create("short-lived")
        Thread.sleep(1100)
        DiditSdk.startVerification(session.token, onResult = run.onResult)
        run.awaitState(DiditSdkState.Ready)
        run.launchUi()
        run.await("the error screen") { run.shows("Session Expired") }
        run.click("Cancel")
        // Cancel on that screen ends the flow with Cancelled and the session still PENDING.
        assertEquals(VerificationResult.Cancelled(SessionData(session.id, VerificationStatus.PENDING)), run.awaitResult())
    }

    /** The email step as a user passes it: an address, "Send code", the code the stand-in sent. */
    private fun passEmailStep() {
        // Waiting for "Send code" makes sure the address field is the one on screen before text is
        // typed.
        run.await("the email step") { run.shows("Send code") }
        run.compose.onNode(hasSetTextAction()).performTextInput("ana@example.com")
        run.click("Send code")
        // The code is in the outbox only after the send, and "Verify" means the code field has
        // replaced the address field.
        run.await("the code") { run.server.outbox.isNotEmpty() && run.shows("Verify") }
        // last() takes the newest message, the code this step just sent.
        run.compose.onNode(hasSetTextAction()).performTextInput(run.server.outbox.last().code!!)
        run.click("Continue")
    }
}
