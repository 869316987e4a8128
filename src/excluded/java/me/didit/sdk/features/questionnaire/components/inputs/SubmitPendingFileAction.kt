/*
 * Turns the pending file and the typed password into a QuestionnaireFileInfo with a fresh random
 * UUID id. It appends that entry to the parent's list through onFilesChange. It then closes the
 * password dialog and clears the password, whether or not a file was pending.
 */
package me.didit.sdk.features.questionnaire.components.inputs

import android.net.Uri
import androidx.compose.runtime.MutableState
import java.util.UUID
import me.didit.sdk.models.session.QuestionnaireFileInfo

/** Adds the pending file with the entered password to the file list, then closes the password dialog. */
internal class SubmitPendingFileAction(
    private val pendingFileData: MutableState<ByteArray?>,
    private val onFilesChange: (List<QuestionnaireFileInfo>) -> Unit,
    private val files: List<QuestionnaireFileInfo>,
    private val pendingFileUri: MutableState<Uri?>,
    private val pendingFileName: MutableState<String?>,
    private val pendingFileMimeType: MutableState<String?>,
    private val passwordText: MutableState<String>,
    private val showPasswordDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // When no bytes are pending, nothing is added, but the dialog still closes and the
        // password still resets. A missing URI falls back to Uri.EMPTY.
        pendingFileData.value?.let { bytes ->
            val fileInfo = QuestionnaireFileInfo(
                id = UUID.randomUUID().toString(),
                uri = pendingFileUri.value ?: Uri.EMPTY,
                name = pendingFileName.value,
                mimeType = pendingFileMimeType.value,
                data = bytes,
                password = passwordText.value
            )
            // The files list is not mutated. The parent receives a new list with the entry
            // appended last, so two files become three.
            onFilesChange(files + fileInfo)
        }
        // These two steps run in every case, so a password never carries over to the next file.
        showPasswordDialog.value = false
        passwordText.value = ""
    }
}
