package me.didit.sdk.features.poa

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.LocalDate
import javax.imageio.ImageIO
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
import org.apache.pdfbox.pdmodel.encryption.AccessPermission
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The proof-of-address step from DiditSdk's start, against the server's stand-in (stubs/server, PoaRoutes.kt). */
@RunWith(RobolectricTestRunner::class)
class PoaFlowTest {
    @get:Rule val run = HostRun()

    @Test
    fun chosenCountryAndTypeThenAnEncryptedStatementWithItsPasswordCompletes() {
        DiditSdk.startVerification(workflowId = "poa", vendorData = "poa-1", onResult = run.onResult)
        run.awaitState(DiditSdkState.Ready)
        val ui = run.launchUi()
        run.click("Start verification")
        run.click("Spain") // the first allowed country by name; the user changes it
        run.click("United Kingdom")
        dump("after UK")
        run.click("Bank statement")
        dump("after bank")
        run.click("Continue")
        run.click("Upload document")
        run.click("Choose a file")
        val statement = listOf("Northbank plc", "Bank statement for your current account",
            "Ana Garcia, 12 High Street, London SW1A 1AA, United Kingdom", "Statement date: ${LocalDate.now().minusMonths(2)}")
        answerPicker(ui, file("statement.pdf", pdf(statement, password = "s3cret")))
        run.click("Confirm")
        run.await("the password prompt") { run.shows("Password required") }
        dump("pw dialog")
        run.compose.onNode(hasSetTextAction()).performTextInput("s3cret")
        dump("pw typed")
        run.click("OK")
        dump("after ok")
        val session = run.server.sessions.ofVendor(run.server.workflows["poa"]!!, "poa-1").single()
        try { run.awaitResult() } catch (e: Throwable) { println("DEBUG " + run.compose.onAllNodes(androidx.compose.ui.test.isRoot()).printToString(Int.MAX_VALUE)); println("DEBUG events " + session.events.map { it["step"] + " " + it["details"] }); throw e }
        assertEquals(VerificationResult.Completed(SessionData(session.id, VerificationStatus.APPROVED)), run.awaitResult())
        assertEquals("BANK_STATEMENT", session.fields["poa_document_type"].asString)
        assertEquals("GBR", session.fields["poa_country"].asString)
    }

    @Test
    fun refusedBillAndDarkPhotoAreRetriedUntilTheSandboxSamplePasses() {
        DiditSdk.startVerification(workflowId = "poa-sandbox", onResult = run.onResult)
        run.awaitState(DiditSdkState.Ready)
        val ui = run.launchUi()
        run.click("Start verification")
        // One country and one type: the selection is skipped. A bill older than the workflow's 3 months is refused.
        run.click("Upload document")
        run.click("Choose a file")
        val bill = listOf("City Power", "Electricity bill", "12 High Street, London SW1A 1AA, United Kingdom",
            "Date: ${LocalDate.now().minusMonths(5)}", "Amount due: 64.20 GBP")
        answerPicker(ui, file("bill.pdf", pdf(bill)))
        run.click("Confirm")
        run.await("the refusal") { run.shows("Your proof of address must be issued within the last 3 months.") }
        run.click("Try again")
        run.click("Upload document")
        run.click("Choose a photo")
        answerPicker(ui, file("photo.jpg", jpeg(BufferedImage(400, 500, BufferedImage.TYPE_INT_RGB))))
        run.click("Confirm")
        run.await("the dark photo's refusal") { run.shows("Image too dark") }
        run.click("Try again")
        run.click("Sample utility bill")
        assertEquals(VerificationStatus.APPROVED, (run.awaitResult() as VerificationResult.Completed).session.status)
    }

    private fun dump(what: String) = println("DEBUG $what: " + run.compose.onAllNodes(androidx.compose.ui.test.isRoot()).printToString(Int.MAX_VALUE))

    /** A file in the app's cache, offered through its FileProvider as a document picker hands it over. */
    private fun file(name: String, bytes: ByteArray): Uri {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        shadowOf(MimeTypeMap.getSingleton()).apply {
            addExtensionMimeTypeMapping("pdf", "application/pdf")
            addExtensionMimeTypeMapping("jpg", "image/jpeg")
        }
        val file = File(context.cacheDir, name).apply { writeBytes(bytes) }
        return FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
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

/** A one-page PDF with [lines] as its text layer, encrypted with [password] when one is given. */
internal fun pdf(lines: List<String>, password: String? = null): ByteArray = PDDocument().use { doc ->
    val page = PDPage().also { doc.addPage(it) }
    PDPageContentStream(doc, page).use { text ->
        text.beginText()
        text.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 12f)
        text.newLineAtOffset(50f, 740f)
        lines.forEach { text.showText(it); text.newLineAtOffset(0f, -18f) }
        text.endText()
    }
    password?.let { doc.protect(StandardProtectionPolicy("owner", it, AccessPermission()).apply { encryptionKeyLength = 128 }) }
    ByteArrayOutputStream().also { doc.save(it) }.toByteArray()
}

internal fun jpeg(image: BufferedImage): ByteArray = ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
