package me.didit.sdk.features.document

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import me.didit.sdk.DiditSdk
import me.didit.sdk.DiditSdkState
import me.didit.sdk.HostRun
import me.didit.sdk.R
import me.didit.sdk.VerificationResult
import me.didit.sdk.VerificationStatus
import me.didit.sdk.ui.VerificationActivity
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The ID-document step from DiditSdk's start, against the server's stand-in (stubs/server, DocumentRoutes.kt). */
@RunWith(AndroidJUnit4::class)
class DocumentStepTest {
    @get:Rule val run = HostRun()
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private fun string(id: Int) = app.getString(id)

    private fun start(workflowId: String): ActivityScenario<VerificationActivity> {
        DiditSdk.startVerification(workflowId = workflowId, vendorData = workflowId, onResult = run.onResult)
        run.awaitState(DiditSdkState.Ready)
        return run.launchUi().also { run.click(string(R.string.start_continue)) }
    }

    /** Taps the upload card, the picker's source, and answers the picker with [name] holding [bytes]. */
    private fun upload(ui: ActivityScenario<VerificationActivity>, side: Int, source: Int, name: String, bytes: ByteArray) {
        run.await("the upload card") { run.shows(string(side)) }
        run.compose.onNode(hasText(string(side)) and hasClickAction()).performClick()
        run.click(string(source))
        answerPicker(ui, file(name, bytes))
        run.click(string(R.string.document_confirm))
    }

    @Test
    fun idCardFrontAndBackThenASecondDocumentAfterItsTransitionComplete() {
        val ui = start("document")
        // The expected country is pre-filled; the user opens the sheet and takes a Spanish ID card instead.
        run.click("France")
        run.click("Spain")
        run.click(string(R.string.document_type_id_card))
        run.click(string(R.string.common_continue))
        upload(ui, R.string.document_upload_front_title, R.string.document_photos, "front.jpg", card(front = true))
        upload(ui, R.string.document_upload_back_title, R.string.document_files, "back.png", card(front = false))
        run.click(string(R.string.feature_transition_continue))
        run.click(string(R.string.document_type_passport))
        run.click(string(R.string.common_continue))
        upload(ui, R.string.document_upload_front_title, R.string.document_files, "passport.pdf", onePagePdf())
        run.click(string(R.string.done_continue))
        assertEquals(VerificationStatus.APPROVED, (run.awaitResult() as VerificationResult.Completed).session.status)
        val session = run.server.sessions.byToken(DiditSdk.sessionToken)!!
        assertEquals("P" to "FRA", session.fields["document_type"].asString to session.fields["country"].asString)
    }

    @Test
    fun backShowingTheFrontAgainIsRefusedThenTheSandboxSampleBackPasses() {
        // One country with one document: the selection is skipped.
        val ui = start("document-sandbox")
        val front = card(front = true)
        upload(ui, R.string.document_upload_front_title, R.string.document_photos, "front.jpg", front)
        upload(ui, R.string.document_upload_back_title, R.string.document_photos, "again.jpg", front)
        run.await("the wrong-side error") { run.shows(string(R.string.error_wrong_side_scanned)) }
        run.click(string(R.string.common_try_again))
        run.compose.onNodeWithContentDescription(string(R.string.document_type_id_card)).performClick()
        run.click(string(R.string.done_continue))
        assertEquals(VerificationStatus.APPROVED, (run.awaitResult() as VerificationResult.Completed).session.status)
    }

    /** A file in the app's cache, offered through its FileProvider as a picker hands it over. */
    private fun file(name: String, bytes: ByteArray): Uri {
        shadowOf(MimeTypeMap.getSingleton()).apply {
            addExtensionMimeTypeMapping("jpg", "image/jpeg")
            addExtensionMimeTypeMapping("png", "image/png")
            addExtensionMimeTypeMapping("pdf", "application/pdf")
        }
        val file = File(app.cacheDir, name).apply { writeBytes(bytes) }
        return FileProvider.getUriForFile(app, "${app.packageName}.fileprovider", file)
    }

    /** Answers the picker that the screen started, as the system picker would: the chosen file's URI. */
    private fun answerPicker(ui: ActivityScenario<VerificationActivity>, uri: Uri) {
        run.await("the picker") { var started = false; ui.onActivity { started = shadowOf(it).peekNextStartedActivityForResult() != null }; started }
        ui.onActivity { activity ->
            val request = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
    }
}

/** A card-sized picture: the front with a portrait and text lines, the back with a barcode. */
internal fun card(front: Boolean): ByteArray {
    val image = BufferedImage(640, 404, BufferedImage.TYPE_INT_RGB)
    image.createGraphics().apply {
        color = if (front) Color(198, 219, 243) else Color(240, 240, 232)
        fillRect(0, 0, 640, 404)
        color = Color(40, 40, 48)
        if (front) {
            fillRect(40, 80, 180, 240)
            for (y in 100..300 step 50) fillRect(260, y, 320, 16)
        } else {
            for (x in 40..600 step 14) fillRect(x, 60, 6 + x % 5, 200)
        }
        dispose()
    }
    return ByteArrayOutputStream().also { ImageIO.write(image, if (front) "jpg" else "png", it) }.toByteArray()
}

internal fun onePagePdf(): ByteArray = PDDocument().use { doc ->
    doc.addPage(PDPage())
    ByteArrayOutputStream().also { doc.save(it) }.toByteArray()
}
