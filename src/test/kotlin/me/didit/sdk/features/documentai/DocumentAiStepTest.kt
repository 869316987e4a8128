/*
 * Runs the document-AI step, whose workflow asks for an invoice and then a statement, each picked
 * as a PDF through PickedFiles. invoiceIsRejected brings the flow to a rejected invoice and taps
 * Try again; each test then gets past the invoice with the sandbox sample or a PDF that holds the
 * missing field.
 */
package me.didit.sdk.features.documentai

import android.app.Application
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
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

/** The document-AI step from DiditSdk's start, against the server's stand-in (stubs/server, DocumentAiRoutes.kt). */
@RunWith(AndroidJUnit4::class)
class DocumentAiStepTest {
    @get:Rule val run = HostRun()
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * The vararg is passed on as format arguments, for the attempts-left count and the missing
     * field's name.
     */
    private fun string(id: Int, vararg args: Any) = app.getString(id, *args)

    @Test
    fun unreadableInvoiceIsRejectedThenTheSampleAndAStatementFinishTheStep() {
        // A PDF header with nothing readable after it is rejected as unreadable.
        invoiceIsRejected("%PDF-1.7\nnot a document".toByteArray(), string(R.string.document_ai_retry_unreadable))
        // The sandbox sample invoice is chosen from the screen instead of a file.
        run.compose.onNodeWithText(string(R.string.sandbox_sample_docai_invoice)).performScrollTo().performClick()
        // "2 / 2" is the counter for the second of the two documents.
        run.await("the statement's turn") { run.shows("2 / 2") }
        pickFile("statement.pdf", pdf(emptyList()))
        run.click(string(R.string.done_continue))
        assertEquals(VerificationStatus.APPROVED, (run.awaitResult() as VerificationResult.Completed).session.status)
    }

    @Test
    fun invoiceWithoutItsTotalIsRejectedForTheMissingFieldThenOneWithItIsTaken() {
        // The PDF holds an invoice number but no total, so the message names total_amount.
        invoiceIsRejected(pdf(listOf("Invoice", "Invoice number 2024-117")), string(R.string.document_ai_retry_missing_fields, "total_amount"))
        pickFile("invoice.pdf", pdf(listOf("Invoice", "Invoice number 2024-117", "Total amount: 120.50 EUR")))
        run.await("the statement's turn") { run.shows("2 / 2") }
    }

    /** From the start to the invoice, which is [bytes]: rejected with [message] and two attempts left, then Try again. */
    private fun invoiceIsRejected(bytes: ByteArray, message: String) {
        DiditSdk.startVerification(workflowId = "docai", onResult = run.onResult)
        run.awaitState(DiditSdkState.Ready)
        run.launchUi()
        run.click(string(R.string.start_continue))
        pickFile("invoice.pdf", bytes)
        // The reason and the attempts-left sentence are joined by one space; two attempts remain
        // after the first rejection.
        run.await("the rejection") { run.shows(message + " " + string(R.string.document_ai_retry_attempts_left, 2)) }
        run.click(string(R.string.common_try_again))
    }

    /** Upload → Files → the system picker answers with [name] holding [bytes] → Confirm. */
    private fun pickFile(name: String, bytes: ByteArray) {
        run.click(string(R.string.document_ai_upload))
        run.click(string(R.string.document_files))
        PickedFiles.pick(run, PickedFiles.content(name, bytes))
        run.click(string(R.string.document_confirm))
    }
}
