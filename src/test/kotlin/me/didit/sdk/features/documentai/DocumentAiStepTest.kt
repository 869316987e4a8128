package me.didit.sdk.features.documentai

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import me.didit.sdk.DiditSdk
import me.didit.sdk.DiditSdkState
import me.didit.sdk.HostRun
import me.didit.sdk.R
import me.didit.sdk.VerificationResult
import me.didit.sdk.features.document.onePagePdf
import me.didit.sdk.ui.VerificationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The document-AI step from DiditSdk's start, against the server's stand-in (stubs/server, DocumentAiRoutes.kt). */
@RunWith(AndroidJUnit4::class)
class DocumentAiStepTest {
    @get:Rule val run = HostRun()
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private fun string(id: Int, vararg args: Any) = app.getString(id, *args)

    @Test
    fun unreadableInvoiceIsRejectedThenTheSampleAndAStatementFinishTheStep() {
        DiditSdk.startVerification(workflowId = "docai", onResult = run.onResult)
        run.awaitState(DiditSdkState.Ready)
        val ui = run.launchUi()
        run.click(string(R.string.start_continue))
        pickFile(ui, "invoice.pdf", "%PDF-1.7\nnot a document".toByteArray())
        run.await("the rejection") {
            run.shows(string(R.string.document_ai_retry_unreadable) + " " + string(R.string.document_ai_retry_attempts_left, 2))
        }
        run.click(string(R.string.common_try_again))
        run.click(string(R.string.sandbox_sample_docai_invoice))
        run.await("the statement's turn") { run.shows("2 / 2") }
        pickFile(ui, "statement.pdf", onePagePdf())
        run.click(string(R.string.done_continue))
        assertTrue(run.awaitResult() is VerificationResult.Completed)
        assertEquals("FINISHED", run.server.sessions.byToken(DiditSdk.sessionToken)!!.currentStep)
    }

    /** Upload → Files → the system picker answers with [name] holding [bytes] → Confirm. */
    private fun pickFile(ui: ActivityScenario<VerificationActivity>, name: String, bytes: ByteArray) {
        run.click(string(R.string.document_ai_upload))
        run.click(string(R.string.document_files))
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf")
        val uri = FileProvider.getUriForFile(app, "${app.packageName}.fileprovider", File(app.cacheDir, name).apply { writeBytes(bytes) })
        run.await("the picker") { var started = false; ui.onActivity { started = shadowOf(it).peekNextStartedActivityForResult() != null }; started }
        ui.onActivity { activity ->
            val request = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
        run.click(string(R.string.document_confirm))
    }
}
