/*
 * The example host's screens of the ID-document and document-AI steps (workflows document, document-sandbox, docai):
 * the first country and document offered, then pictures and PDFs made here, handed over through the picker as a
 * device's file would be.
 */
package example

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import me.didit.sdk.R
import me.didit.sdk.features.document.card
import me.didit.sdk.features.document.uploadSide
import me.didit.sdk.features.poa.PickedFiles
import me.didit.sdk.features.poa.pdf

private fun string(id: Int, vararg args: Any) = ApplicationProvider.getApplicationContext<Application>().getString(id, *args)

val documentScreens = listOf(
    Screen("document selection", string(R.string.document_select_title)) { click(string(R.string.common_continue)) },
    Screen("document front", string(R.string.document_upload_front_title)) {
        uploadSide(R.string.document_upload_front_title, R.string.document_photos, "front.jpg", card(front = true))
    },
    Screen("document back", string(R.string.document_upload_back_title)) {
        uploadSide(R.string.document_upload_back_title, R.string.document_photos, "back.png", card(front = false))
    },
    Screen("next document", string(R.string.feature_transition_title, string(R.string.feature_transition_ordinal_2), string(R.string.feature_id_verification))) {
        click(string(R.string.feature_transition_continue))
    },
    // Each requested document in turn, as a one-page PDF, until the step is left: first an invoice without its total,
    // which the server refuses for that missing field, so the user tries again with the complete invoice; then the
    // statement.
    Screen("document AI", string(R.string.document_ai_title)) {
        val documents = ArrayDeque(listOf(listOf("Invoice", "Invoice number 2024-117"),
            listOf("Invoice", "Invoice number 2024-117", "Total amount: 120.50 EUR"), emptyList()))
        val refusal = string(R.string.document_ai_retry_missing_fields, "total_amount") + " " + string(R.string.document_ai_retry_attempts_left, 2)
        var n = 0
        while (result == null && shows(string(R.string.document_ai_title))) {
            click(string(R.string.document_ai_upload))
            click(string(R.string.document_files))
            PickedFiles.pick(this, PickedFiles.content("document-${++n}.pdf", pdf(documents.removeFirst())))
            click(string(R.string.document_confirm))
            await("the upload") { !shows(string(R.string.document_ai_title)) || shows(string(R.string.document_ai_upload)) || shows(refusal) }
            if (shows(refusal)) {
                println("  refused: $refusal")
                click(string(R.string.common_try_again))
            }
        }
    },
)
