package me.didit.sdk.features.document

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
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
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The ID-document step from DiditSdk's start, against the server's stand-in (stubs/server, DocumentRoutes.kt). */
@RunWith(AndroidJUnit4::class)
class DocumentStepTest {
    @get:Rule val run = HostRun()
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private fun string(id: Int) = app.getString(id)

    private fun start(workflowId: String) {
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
        run.uploadSide(R.string.document_upload_front_title, R.string.document_photos, "front.jpg", card(front = true))
        run.uploadSide(R.string.document_upload_back_title, R.string.document_files, "back.png", card(front = false))
        run.await("the 2nd document's transition") {
            run.compose.onAllNodesWithText(string(R.string.feature_transition_ordinal_2), substring = true).fetchSemanticsNodes().isNotEmpty()
        }
        run.click(string(R.string.feature_transition_continue))
        run.click(string(R.string.document_type_passport))
        run.click(string(R.string.common_continue))
        run.uploadSide(R.string.document_upload_front_title, R.string.document_files, "passport.pdf", onePagePdf())
        run.click(string(R.string.done_continue))
        assertEquals(VerificationStatus.APPROVED, (run.awaitResult() as VerificationResult.Completed).session.status)
        val session = run.server.sessions.ofVendor(run.server.workflows["document"]!!, "document").single()
        assertEquals("P" to "FRA", session.fields["document_type"].asString to session.fields["country"].asString)
    }

    @Test
    fun backShowingTheFrontAgainIsRefusedThenTheSandboxSampleBackPasses() {
        // One country with one document: the selection is skipped.
        start("document-sandbox")
        val front = card(front = true)
        run.uploadSide(R.string.document_upload_front_title, R.string.document_photos, "front.jpg", front)
        run.uploadSide(R.string.document_upload_back_title, R.string.document_photos, "again.jpg", front)
        run.await("the wrong-side error") { run.shows(string(R.string.error_wrong_side_scanned)) }
        run.click(string(R.string.common_try_again))
        run.compose.onNodeWithContentDescription(string(R.string.document_type_id_card)).performScrollTo().performClick()
        run.click(string(R.string.done_continue))
        assertEquals(VerificationStatus.APPROVED, (run.awaitResult() as VerificationResult.Completed).session.status)
    }
}

/** A card-sized picture: the front with a portrait and text lines, the back with a barcode. */
fun card(front: Boolean): ByteArray {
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

/** A PDF of one blank page. */
fun onePagePdf(): ByteArray = PDDocument().use { doc ->
    doc.addPage(PDPage())
    ByteArrayOutputStream().also { doc.save(it) }.toByteArray()
}

/** Answers the picker that the verification screen started, as the system picker would: a device file [name] holding [bytes]. */
fun HostRun.answerPicker(name: String, bytes: ByteArray) {
    val app = ApplicationProvider.getApplicationContext<Application>()
    File(app.cacheDir, name).writeBytes(bytes)
    Robolectric.setupContentProvider(DeviceFiles::class.java, DeviceFiles.AUTHORITY)
    fun screen() = shadowOf(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).filterIsInstance<VerificationActivity>().single())
    await("the picker") { screen().peekNextStartedActivityForResult() != null }
    val request = screen().nextStartedActivityForResult
    screen().receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://${DeviceFiles.AUTHORITY}/$name")))
}

/** On the upload screen of [side]: taps the card, the picker's [source], answers the picker with [name] holding [bytes], confirms. */
fun HostRun.uploadSide(side: Int, source: Int, name: String, bytes: ByteArray) {
    val app = ApplicationProvider.getApplicationContext<Application>()
    await("the upload card") { shows(app.getString(side)) }
    compose.onNode(hasText(app.getString(side)) and hasClickAction()).performClick()
    click(app.getString(source))
    answerPicker(name, bytes)
    click(app.getString(R.string.document_confirm))
}

/** The device's files as a picker hands them out (content://<AUTHORITY>/<name>), kept in the app's cache folder. */
class DeviceFiles : ContentProvider() {
    override fun onCreate() = true
    override fun getType(uri: Uri) = when (uri.lastPathSegment!!.substringAfterLast('.')) {
        "pdf" -> "application/pdf"
        "png" -> "image/png"
        else -> "image/jpeg"
    }
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(context!!.cacheDir, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

    companion object {
        const val AUTHORITY = "me.didit.sdk.test.devicefiles"
    }
}
