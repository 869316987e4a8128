/*
 * Takes the result of a document pick as a function value and writes the file's URI, name, MIME
 * type and bytes into the pending-file states that SubmitPendingFileAction reads. It then asks for
 * the password dialog to be shown.
 */
package me.didit.sdk.features.questionnaire.components.inputs

import android.net.Uri
import androidx.compose.runtime.MutableState

/** Stores the selected file metadata/data and opens the password dialog. */
internal class DocumentResultAction(
    private val pendingFileUri: MutableState<Uri?>,
    private val pendingFileName: MutableState<String?>,
    private val pendingFileMimeType: MutableState<String?>,
    private val pendingFileData: MutableState<ByteArray?>,
    private val showPasswordDialog: MutableState<Boolean>
) : (Boolean, Uri, String, String, ByteArray) -> Unit {
    override fun invoke(success: Boolean, fUri: Uri, fName: String, fMime: String, fData: ByteArray) {
        pendingFileUri.value = fUri
        pendingFileName.value = fName
        pendingFileMimeType.value = fMime
        pendingFileData.value = fData
        // Opening the dialog comes last, so each pending value above is already set when the
        // password step begins.
        showPasswordDialog.value = true
    }
}
