/*
 * Runs the ID-document step from DiditSdk.startVerification through its pick-and-upload screens,
 * with files handed to the picker through PickedFiles, and checks what the server stored or what
 * the screens show. start opens a workflow at its first step, uploadSide does one side's upload
 * and is used by other tests too, and card draws card images whose sides differ in content. Each
 * test's vendor data is its workflow id.
 */
package me.didit.sdk.features.document

import android.app.Application
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import me.didit.sdk.DiditSdk
import me.didit.sdk.DiditSdkState
import me.didit.sdk.HostRun
import me.didit.sdk.R
import me.didit.sdk.VerificationResult
import me.didit.sdk.VerificationStatus
import me.didit.sdk.features.poa.PickedFiles
import me.didit.sdk.features.poa.pdf
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The ID-document step from DiditSdk's start, against the server's stand-in (stubs/server, DocumentRoutes.kt). */
@RunWith(AndroidJUnit4::class)
class DocumentStepTest {
    @get:Rule val run = HostRun()
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * Texts come from resources, so clicks follow the strings as they are defined.
     */
    private fun string(id: Int) = app.getString(id)

    private fun start(workflowId: String) {
        // vendorData is the workflow id as well, which lets a test find its session with ofVendor
        // under the same name.
        DiditSdk.startVerification(workflowId = workflowId, vendorData = workflowId, onResult = run.onResult)
        run.awaitState(DiditSdkState.Ready)
        run.launchUi()
        run.click(string(R.string.start_continue))
    }

    @Test
    fun idCardFrontAndBackThenASecondDocumentAfterItsTransitionComplete() {
        start("document")
        // The expected country is pre-filled; the user opens the sheet and takes a Spanish ID card instead.
        run.click("France")
        run.click("Spain")
        run.click(string(R.string.document_type_id_card))
        run.click(string(R.string.common_continue))
        // The front comes from Photos as a JPEG and the back from Files as a PNG, so both picker
        // sources and both image formats are used.
        run.uploadSide(R.string.document_upload_front_title, R.string.document_photos, "front.jpg", card(front = true))
        run.uploadSide(R.string.document_upload_back_title, R.string.document_files, "back.png", card(front = false))
        run.await("the 2nd document's transition") {
            // substring is needed because the ordinal is only part of the transition's text.
            run.compose.onAllNodesWithText(string(R.string.feature_transition_ordinal_2), substring = true).fetchSemanticsNodes().isNotEmpty()
        }
        run.click(string(R.string.feature_transition_continue))
        run.click(string(R.string.document_type_passport))
        run.click(string(R.string.common_continue))
        // The passport needs one side only; pdf(emptyList()) is an empty PDF built by the poa test
        // helpers.
        run.uploadSide(R.string.document_upload_front_title, R.string.document_files, "passport.pdf", pdf(emptyList()))
        run.click(string(R.string.done_continue))
        assertEquals(VerificationStatus.APPROVED, (run.awaitResult() as VerificationResult.Completed).session.status)
        val session = run.server.sessions.ofVendor(run.server.workflows["document"]!!, "document").single()
        // The stored type and country are those of the second document, a passport, with the
        // pre-filled France.
        assertEquals("P" to "FRA", session.fields["document_type"].asString to session.fields["country"].asString)
    }

    @Test
    fun backShowingTheFrontAgainIsRefusedThenTheSandboxSampleBackPasses() {
        // One country with one document: the selection is skipped.
        start("document-sandbox")
        // The same front image is uploaded for both sides, so the back shows the front again.
        val front = card(front = true)
        run.uploadSide(R.string.document_upload_front_title, R.string.document_photos, "front.jpg", front)
        run.uploadSide(R.string.document_upload_back_title, R.string.document_photos, "again.jpg", front)
        run.await("the wrong-side error") { run.shows(string(R.string.error_wrong_side_scanned)) }
        run.click(string(R.string.common_try_again))
        // After Try again, the sandbox sample is chosen by its content description;
        // performScrollTo brings it on screen first.
        run.compose.onNodeWithContentDescription(string(R.string.document_type_id_card)).performScrollTo().performClick()
        run.click(string(R.string.done_continue))
        assertEquals(VerificationStatus.APPROVED, (run.awaitResult() as VerificationResult.Completed).session.status)
    }

    @Test
    fun fileOfAnotherTypeIsRefusedWithTheAllowedTypes() {
        start("document-sandbox")
        run.await("the upload card") { run.shows(string(R.string.document_upload_front_title)) }
        // The title text together with a click action picks the card itself, not other nodes that
        // show the same title.
        run.compose.onNode(hasText(string(R.string.document_upload_front_title)) and hasClickAction()).performClick()
        run.click(string(R.string.document_files))
        PickedFiles.pick(run, PickedFiles.content("notes.txt", "a note".toByteArray()))
        run.await("the error dialog") { run.shows(string(R.string.upload_error_title)) }
        // The card names the allowed types too; the dialog's message is the second.
        assertEquals(2, run.compose.onAllNodesWithText(string(R.string.document_allowed_types)).fetchSemanticsNodes().size)
    }
}

/** A card-sized picture: the front with a portrait and text lines, the back with a barcode. */
fun card(front: Boolean): ByteArray {
    // 640 by 404 pixels is close to the width-to-height ratio of a bank card, about 1.58.
    val image = BufferedImage(640, 404, BufferedImage.TYPE_INT_RGB)
    image.createGraphics().apply {
        // Fronts and backs get different grounds, so the two sides differ in colour as well as in
        // content.
        color = if (front) Color(198, 219, 243) else Color(240, 240, 232)
        fillRect(0, 0, 640, 404)
        color = Color(40, 40, 48)
        if (front) {
            // A portrait block on the left and five text bars at y = 100, 150, 200, 250 and 300.
            fillRect(40, 80, 180, 240)
            for (y in 100..300 step 50) fillRect(260, y, 320, 16)
        } else {
            // Bars every 14 pixels from x = 40 to 600, each 6 + x % 5 wide: 6 at x = 40, 10 at x =
            // 54, so the widths vary like a barcode's.
            for (x in 40..600 step 14) fillRect(x, 60, 6 + x % 5, 200)
        }
        dispose()
    }
    // The front is written as JPEG and the back as PNG, matching the file names the tests give
    // them.
    return ByteArrayOutputStream().also { ImageIO.write(image, if (front) "jpg" else "png", it) }.toByteArray()
}

/** On the upload screen of [side]: taps the card, the picker's [source], answers the picker with [name] holding [bytes], confirms. */
fun HostRun.uploadSide(side: Int, source: Int, name: String, bytes: ByteArray) {
    val app = ApplicationProvider.getApplicationContext<Application>()
    // The card may not be shown yet when the previous screen closes, so the helper waits for its
    // title first.
    await("the upload card") { shows(app.getString(side)) }
    compose.onNode(hasText(app.getString(side)) and hasClickAction()).performClick()
    click(app.getString(source))
    // PickedFiles answers the picker's request with a content entry named [name] that holds
    // [bytes].
    PickedFiles.pick(this, PickedFiles.content(name, bytes))
    click(app.getString(R.string.document_confirm))
}
