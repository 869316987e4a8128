package me.didit.sdk.features.kyb

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import java.io.ByteArrayOutputStream
import me.didit.sdk.DiditSdk
import me.didit.sdk.DiditSdkState
import me.didit.sdk.HostRun
import me.didit.sdk.SessionData
import me.didit.sdk.VerificationResult
import me.didit.sdk.VerificationStatus
import me.didit.sdk.ui.VerificationActivity
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The KYB step from DiditSdk through VerificationActivity, against the server's stand-in and its company registry. */
@RunWith(RobolectricTestRunner::class)
class KybFlowTest {
    @get:Rule val run = HostRun()

    private fun start(workflowId: String): ActivityScenario<VerificationActivity> {
        DiditSdk.startVerification(workflowId = workflowId, onResult = run.onResult)
        run.awaitState(DiditSdkState.Ready)
        val scenario = run.launchUi()
        // The KYB screens' coroutines resume on their requests' threads under the test's dispatcher: frames then run
        // only when this test moves the clock, on the main thread, so two threads never lay out at once.
        run.compose.mainClock.autoAdvance = false
        click("Start verification")
        await("the company search") { run.shows("Find your company") }
        return scenario
    }

    /** Waits as [HostRun.await] does, moving the screens' clock meanwhile (their frames, search and AML polling). */
    private fun await(what: String, seconds: Long = 20, done: () -> Boolean) =
        run.await(what, seconds) { run.compose.mainClock.advanceTimeBy(50); done() }

    /** The frames and timers of the next 100 ms, in which the screen takes in what the user just did. */
    private fun settle() = run.compose.mainClock.advanceTimeBy(100)

    private fun click(text: String) {
        await("\"$text\"") { run.shows(text) }
        run.compose.onAllNodesWithText(text)[0].performClick()
        settle()
    }

    /** Scrolls to the node with [text] in its list, then clicks it. */
    private fun tapInList(text: String) {
        await("\"$text\"") { run.shows(text) }
        run.compose.onAllNodesWithText(text)[0].performScrollTo().performClick()
        settle()
    }

    private fun type(index: Int, text: String) {
        run.compose.onAllNodes(hasSetTextAction())[index].performTextInput(text)
        settle()
    }

    /** Picks United Kingdom instead of the device's country, then searches by name. */
    private fun searchInTheUk(name: String) {
        click("United States")
        click("United Kingdom")
        type(0, name)
        click("Search")
    }

    /** Uploads [pdf] for the active document group, picked from the device's files as Android's picker answers. */
    private fun upload(scenario: ActivityScenario<VerificationActivity>, name: String, pdf: ByteArray) {
        val uri = Uri.parse("content://$FILES/$name")
        shadowOf(DiditSdk.applicationContext!!.contentResolver).registerInputStreamSupplier(uri) { pdf.inputStream() }
        click("Upload")
        click("Files")
        scenario.onActivity { activity ->
            val request = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
        click("Confirm")
    }

    @Test
    fun companyFoundInTheRegistryGoesThroughDocumentsAndKeyPeopleToDone() {
        Robolectric.setupContentProvider(PickedFiles::class.java, FILES)
        val scenario = start("kyb")
        val sessionId = DiditSdk.sessionId!!
        searchInTheUk("northwind")
        await("the registry's answer") { run.shows("Northwind Trading Ltd") }
        click("Northwind Trading Ltd")
        click("Check")
        await("the registry's record") { run.shows("Confirm your company") && run.shows("Northwind Trading Ltd") }
        click("Confirm company details")

        // Company AML runs on the server, then each document group takes its document.
        await("the documents step", seconds = 40) { run.shows("Company documents") }
        upload(scenario, "incorporation.pdf", pdf("Certificate of Incorporation", "Northwind Trading Ltd", "Company number 08123456"))
        await("the second group") { run.shows("2 / 2") }
        upload(scenario, "shareholders.pdf", pdf("Shareholder Registry", "Northwind Trading Ltd", "Alice Morgan 100 ordinary shares"))

        // The registry's active director comes prefilled; she needs an email or, as a director, may skip.
        await("the key people") { run.shows("Key people") && run.shows("Alice Morgan") }
        click("Continue")
        assertEquals("Alice Morgan: Email is required", ShadowToast.getTextOfLatestToast())
        tapInList("Alice Morgan")
        tapInList("Skip verification for this party")
        click("Save person")
        click("Continue")
        await("the done screen") { run.shows("Verification approved") }
        click("Continue")

        await("the result") { run.result != null }
        assertEquals(VerificationResult.Completed(SessionData(sessionId, VerificationStatus.APPROVED)), run.result)
        assertTrue(run.server.outbox.isEmpty())
    }

    @Test
    fun manualEntryNeedsItsRequiredFieldsAndTheNewPartyGetsALink() {
        start("kyb-manual")
        searchInTheUk("Fjord Analytics")
        await("the registry's answer") { run.shows("No companies found") }
        click("Enter details manually")
        await("the company form") { run.shows("Enter company details") }

        run.compose.onAllNodes(hasSetTextAction())[0].performTextClearance()
        settle()
        click("Submit")
        await("the form's check") { run.shows("Company name is required") }
        val session = run.server.sessions.byId(DiditSdk.sessionId!!)!!
        assertEquals("KYB_REGISTRY", session.currentStep)

        // The workflow also requires the registration number: the server refuses without it.
        type(0, "Fjord Analytics Ltd")
        click("Submit")
        await("the server's check") { run.shows("Submission failed: registration_number: This field is required.") }
        type(2, "12345678")
        click("Submit")

        await("the key people") { run.shows("Key people") }
        click("+ Add representative")
        type(0, "Erik Lund")
        type(1, "erik@fjord.example")
        click("Save person")
        click("Continue")

        await("the associated parties") { run.shows("Associated parties") && run.shows("Erik Lund") }
        val mail = run.server.outbox.single()
        assertEquals("erik@fjord.example", mail.to)
        assertTrue(mail.text.contains("https://verify.sdk.example/kyb/party/"))
        assertEquals("Awaiting User", session.status)
    }

    @Test
    fun searchInAnotherUsStateFindsNoCompany() {
        start("kyb")
        // The device's country, the United States, needs a state; the registry holds C1234567 in California only.
        click("Select a state")
        await("the states") { run.shows("Alabama") }
        run.compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("Delaware")
        settle()
        click("DE")
        type(1, "C1234567")
        click("Search")
        await("the registry's answer") { run.shows("No companies found") }
        assertTrue(run.shows("Searched by registration number."))
    }

    companion object {
        const val FILES = "me.didit.sdk.test.files"

        /** A one-page PDF with [lines] as its text. */
        fun pdf(vararg lines: String): ByteArray = PDDocument().use { doc ->
            val page = PDPage().also { doc.addPage(it) }
            PDPageContentStream(doc, page).use { text ->
                text.beginText()
                text.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 12f)
                text.newLineAtOffset(50f, 700f)
                lines.forEach { text.showText(it); text.newLineAtOffset(0f, -16f) }
                text.endText()
            }
            ByteArrayOutputStream().also { doc.save(it) }.toByteArray()
        }
    }
}

/** The file app's provider as far as the picker's caller asks it: the type of what it hands out. */
class PickedFiles : ContentProvider() {
    override fun onCreate() = true
    override fun getType(uri: Uri) = "application/pdf"
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
}
