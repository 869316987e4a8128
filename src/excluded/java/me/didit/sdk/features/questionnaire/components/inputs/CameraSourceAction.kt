package me.didit.sdk.features.questionnaire.components.inputs

import android.content.Context
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableState

/**
 * Closes the source sheet, creates a temporary image URI and launches the
 * camera to capture into it.
 */
internal class CameraSourceAction(
    private val context: Context,
    private val cameraLauncher: ActivityResultLauncher<Uri>,
    private val showSourceSheet: MutableState<Boolean>,
    private val cameraImageUri: MutableState<Uri?>
) : () -> Unit {
    override fun invoke() {
        showSourceSheet.value = false
        // Stored before launching so the result handler can read back the URI the capture was
        // written to.
        val uri = createTempImageUri(context)
        cameraImageUri.value = uri
        cameraLauncher.launch(uri)
    }
}
