/*
 * Runs the proof-of-address step end to end from DiditSdk.startVerification, with PickedFiles
 * answering the system pickers and pdf and jpeg building the uploaded files. One test picks a
 * country and a document type, uploads a password-protected PDF and answers the password prompt.
 * The other uses a workflow with one country and one type, where an old bill and a black photo are
 * refused before the sandbox sample is approved. Both tests finish by tapping Continue on the
 * approval screen and reading the result passed to run.onResult.
 */
package me.didit.sdk.features.poa

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import java.awt.image.BufferedImage
import java.time.LocalDate
import me.didit.sdk.DiditSdk
import me.didit.sdk.DiditSdkState
import me.didit.sdk.HostRun
import me.didit.sdk.SessionData
import me.didit.sdk.VerificationResult
import me.didit.sdk.VerificationStatus
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The proof-of-address step from DiditSdk's start, against the server's stand-in (stubs/server, PoaRoutes.kt). */
@RunWith(RobolectricTestRunner::class)
class PoaFlowTest {
    @get:Rule val run = HostRun()

    @Test
    fun chosenCountryAndTypeThenAnEncryptedStatementWithItsPasswordCompletes() {
        // vendorData tags the session, so it can be found after the flow with sessions.ofVendor.
        DiditSdk.startVerification(workflowId = "poa", vendorData = "poa-1", onResult = run.onResult)
        run.awaitState(DiditSdkState.Ready)
        run.launchUi()
        run.click("Start verification")
        run.click("Spain") // the first allowed country by name; the user changes it
        run.click("United Kingdom")
        // The document type may sit outside the visible area, so the node is scrolled into view
        // before it is clicked.
        run.compose.onNode(hasText("Bank statement")).performScrollTo().performClick()
        run.click("Continue")
        run.click("Upload document")
        run.click("Choose a file")
        // The statement date is computed from today, so the statement is always two months old
        // whenever the test runs.
        val statement = listOf("Northbank plc", "Bank statement for your current account",
            "Ana Garcia, 12 High Street, London SW1A 1AA, United Kingdom", "Statement date: ${LocalDate.now().minusMonths(2)}")
        // The PDF's user password is s3cret, the same text typed at the prompt below; the upload
        // completes only after the password is given.
        PickedFiles.pick(run, PickedFiles.content("statement.pdf", pdf(statement, password = "s3cret")))
        run.click("Confirm")
        run.await("the password prompt") { run.shows("Password required") }
        run.compose.onNode(hasSetTextAction()).performTextInput("s3cret")
        run.click("OK")
        run.await("the approval") { run.shows("Verification approved") }
        run.click("Continue")
        // single() fails unless exactly one session of the "poa" workflow carries the tag poa-1;
        // the session's fields then hold the chosen type and the country as GBR.
        val session = run.server.sessions.ofVendor(run.server.workflows["poa"]!!, "poa-1").single()
        assertEquals(VerificationResult.Completed(SessionData(session.id, VerificationStatus.APPROVED)), run.awaitResult())
        assertEquals("BANK_STATEMENT", session.fields["poa_document_type"].asString)
        assertEquals("GBR", session.fields["poa_country"].asString)
    }

    @Test
    fun refusedBillAndDarkPhotoAreRetriedUntilTheSandboxSamplePasses() {
        DiditSdk.startVerification(workflowId = "poa-sandbox", onResult = run.onResult)
        run.awaitState(DiditSdkState.Ready)
        run.launchUi()
        run.click("Start verification")
        // One country and one type: the selection is skipped. A bill older than the workflow's 3 months is refused.
        run.click("Upload document")
        run.click("Choose a file")
        // Dated five months back, which is past the workflow's three-month limit, so the server
        // refuses it with the message awaited below.
        val bill = listOf("City Power", "Electricity bill", "12 High Street, London SW1A 1AA, United Kingdom",
            "Date: ${LocalDate.now().minusMonths(5)}", "Amount due: 64.20 GBP")
        PickedFiles.pick(run, PickedFiles.content("bill.pdf", pdf(bill)))
        run.click("Confirm")
        run.await("the refusal") { run.shows("Your proof of address must be issued within the last 3 months.") }
        run.click("Try again")
        run.click("Upload document")
        run.click("Choose a photo")
        // A new TYPE_INT_RGB BufferedImage starts with every pixel black, so this 400 by 500 photo
        // is refused as too dark.
        PickedFiles.pick(run, PickedFiles.content("photo.jpg", jpeg(BufferedImage(400, 500, BufferedImage.TYPE_INT_RGB))))
        run.click("Confirm")
        run.await("the dark photo's refusal") { run.shows("Image too dark") }
        run.click("Try again")
        // The sandbox sample passes the checks, which ends the retries with an approval.
        run.click("Sample utility bill")
        run.await("the approval") { run.shows("Verification approved") }
        run.click("Continue")
        assertEquals(VerificationStatus.APPROVED, (run.awaitResult() as VerificationResult.Completed).session.status)
    }
}
