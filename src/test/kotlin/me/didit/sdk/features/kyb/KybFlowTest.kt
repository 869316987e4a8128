package me.didit.sdk.features.kyb

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import me.didit.sdk.DiditSdk
import me.didit.sdk.DiditSdkState
import me.didit.sdk.HostRun
import me.didit.sdk.SessionData
import me.didit.sdk.VerificationResult
import me.didit.sdk.VerificationStatus
import me.didit.sdk.features.poa.PickedFiles
import me.didit.sdk.features.poa.pdf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The KYB step from DiditSdk through VerificationActivity, against the server's stand-in and its company registry. */
@RunWith(RobolectricTestRunner::class)
class KybFlowTest {
    @get:Rule val run = HostRun()

    private fun start(workflowId: String): String {
        DiditSdk.startVerification(workflowId = workflowId, onResult = run.onResult)
        run.awaitState(DiditSdkState.Ready)
        run.launchUi()
        run.kybFramesOnMainThread()
        run.tap("Start verification")
        run.await("the company search") { run.shows("Find your company") }
        return DiditSdk.sessionId!!
    }

    @Test
    fun companyFoundInTheRegistryGoesThroughDocumentsAndKeyPeopleToDone() {
        val sessionId = start("kyb")
        run.searchInTheUk("northwind")
        run.tap("Northwind Trading Ltd")
        run.tap("Check")
        run.await("the registry's record") { run.shows("Confirm your company") && run.shows("Northwind Trading Ltd") }
        run.tap("Confirm company details")

        // Company AML runs on the server, then each document group takes its document.
        run.await("the documents step", seconds = 40) { run.shows("Company documents") }
        run.uploadKybDocument("incorporation.pdf", "Certificate of Incorporation", "Northwind Trading Ltd", "Company number 08123456")
        run.await("the second group") { run.shows("2 / 2") }
        run.uploadKybDocument("shareholders.pdf", "Shareholder Registry", "Northwind Trading Ltd", "Alice Morgan 100 ordinary shares")

        // The registry's active director comes prefilled; she needs an email or, as a director, may skip.
        run.await("the key people") { run.shows("Key people") && run.shows("Alice Morgan") }
        run.tap("Continue")
        assertEquals("Alice Morgan: Email is required", ShadowToast.getTextOfLatestToast())
        run.skipDirectorsVerification("Alice Morgan")

        run.await("the done screen") { run.shows("Verification approved") }
        run.tap("Continue")
        assertEquals(VerificationResult.Completed(SessionData(sessionId, VerificationStatus.APPROVED)), run.awaitResult())
        assertTrue(run.server.outbox.isEmpty())
    }

    @Test
    fun manualEntryNeedsItsRequiredFieldsAndTheNewPartyGetsALink() {
        val session = run.server.sessions.byId(start("kyb-manual"))!!
        run.searchInTheUk("Fjord Analytics")
        run.await("the registry's answer") { run.shows("No companies found") }
        run.tap("Enter details manually")
        run.await("the company form") { run.shows("Enter company details") }

        run.compose.onAllNodes(hasSetTextAction())[0].performTextClearance()
        run.tap("Submit")
        run.await("the form's check") { run.shows("Company name is required") }
        assertEquals("KYB_REGISTRY", session.currentStep)

        // The workflow also requires the registration number: the server refuses without it.
        run.type(0, "Fjord Analytics Ltd")
        run.tap("Submit")
        run.await("the server's check") { run.shows("Submission failed: registration_number: This field is required.") }
        run.type(2, "12345678")
        run.tap("Submit")

        run.await("the key people") { run.shows("Key people") }
        run.tap("+ Add representative")
        run.await("the editor") { run.shows("Add a party") }
        run.type(0, "Erik Lund")
        run.type(1, "erik@fjord.example")
        run.tap("Save person")
        run.tap("Continue")

        run.await("the associated parties") { run.shows("Associated parties") && run.shows("Erik Lund") }
        val mail = run.server.outbox.single()
        assertEquals("erik@fjord.example", mail.to)
        assertTrue(mail.text.contains("https://verify.sdk.example/kyb/party/"))
        assertEquals("Awaiting User", session.status)
    }

    @Test
    fun searchInAnotherUsStateFindsNoCompany() {
        start("kyb")
        // The device's country, the United States, needs a state; the registry holds C1234567 in California only.
        run.tap("Select a state")
        run.await("the states") { run.shows("Alabama") }
        run.compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("Delaware")
        run.tap("DE")
        run.type(1, "C1234567")
        run.tap("Search")
        run.await("the registry's answer") { run.shows("No companies found") }
        assertTrue(run.shows("Searched by registration number."))
    }
}

/*
 * What a user does on the KYB screens (also the example host's KybScreens). The screens' coroutines come back from
 * their requests on the requests' threads under the compose test's dispatcher, so frames run only when the run
 * moves the clock, on the main thread: two threads never lay out at once. Each action then lets 100 ms of frames
 * and timers pass, in which the screen takes it in.
 */
internal fun HostRun.kybFramesOnMainThread() { compose.mainClock.autoAdvance = false }

/** Clicks the node with [text] where it sits, whether or not its list shows it now. */
internal fun HostRun.tap(text: String) {
    await("\"$text\"") { shows(text) }
    compose.onAllNodesWithText(text)[0].performSemanticsAction(SemanticsActions.OnClick)
    compose.mainClock.advanceTimeBy(100)
}

internal fun HostRun.type(field: Int, text: String) {
    compose.onAllNodes(hasSetTextAction())[field].performTextInput(text)
    compose.mainClock.advanceTimeBy(100)
}

/** Picks United Kingdom instead of the device's country, then searches by name. */
internal fun HostRun.searchInTheUk(name: String) {
    tap("United States")
    tap("United Kingdom")
    type(0, name)
    tap("Search")
}

/** Uploads a one-page PDF with [lines] for the active document group, picked from the device's files. */
internal fun HostRun.uploadKybDocument(name: String, vararg lines: String) {
    tap("Upload")
    tap("Files")
    PickedFiles.pick(this, PickedFiles.content(name, pdf(lines.toList())))
    tap("Confirm")
}

/** Opens [name]'s card, lets the director skip verification, saves and continues. */
internal fun HostRun.skipDirectorsVerification(name: String) {
    tap(name)
    tap("Skip verification for this party")
    tap("Save person")
    tap("Continue")
}
