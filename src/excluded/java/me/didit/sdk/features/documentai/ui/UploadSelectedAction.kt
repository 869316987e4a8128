/*
 * Uploads the user's chosen file to the document that is active when this action is built, reading
 * the bytes and MIME type from shared state at call time.
 */
package me.didit.sdk.features.documentai.ui

import androidx.compose.runtime.MutableState
import me.didit.sdk.features.documentai.DocumentAiUploadManager
import me.didit.sdk.models.session.DocumentAiDocument
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class UploadSelectedAction(
    private val activeDocument: DocumentAiDocument?,
    private val scope: CoroutineScope,
    private val selectedData: MutableState<ByteArray?>,
    private val selectedMimeType: MutableState<String?>,
    private val uploadManager: DocumentAiUploadManager,
) : () -> Unit {
    override fun invoke() {
        val bytes = readSelectedData(selectedData)
        val mimeType = readSelectedMimeType(selectedMimeType)
        val activeKey = activeDocument?.documentKey
        // All three values must be present: with no file picked, no MIME type or no active
        // document, nothing is launched.
        if (bytes != null && mimeType != null && activeKey != null) {
            scope.launch {
                uploadManager.uploadDocument(activeKey, bytes, mimeType)
            }
        }
    }
}
