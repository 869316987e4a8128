/*
 * Takes the result of a gallery pick as a function value and copies the chosen item's URI, name,
 * MIME type and bytes into shared pending-file state. It then opens the password dialog, whose
 * submit step consumes that state.
 */
package me.didit.sdk.features.questionnaire.components.inputs

import android.net.Uri
import androidx.compose.runtime.MutableState

/** Stores the selected file metadata/data and opens the password dialog. */
internal class GalleryResultAction(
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
        // This flag is written after the four pending fields, so the dialog never opens before its
        // file is stored.
        showPasswordDialog.value = true
    }
}
