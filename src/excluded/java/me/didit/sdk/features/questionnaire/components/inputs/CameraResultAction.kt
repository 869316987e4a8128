/*
 * Takes the result of a camera capture as a function value and copies the file's URI, name, MIME
 * type and bytes into shared Compose state. It then raises the password dialog flag, and
 * SubmitPendingFileAction later reads those pending values.
 */
package me.didit.sdk.features.questionnaire.components.inputs

import android.net.Uri
import androidx.compose.runtime.MutableState

/** Stores the selected file metadata/data and opens the password dialog. */
internal class CameraResultAction(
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
        // The dialog flag is set only after all four pending values are written, so the pending
        // file is in place when the dialog opens.
        showPasswordDialog.value = true
    }
}
