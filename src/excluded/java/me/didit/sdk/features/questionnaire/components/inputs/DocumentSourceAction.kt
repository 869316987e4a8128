package me.didit.sdk.features.questionnaire.components.inputs

import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableState

/** Launches the document picker, limited to images when only images are accepted. */
internal class DocumentSourceAction(
    private val documentLauncher: ActivityResultLauncher<String>,
    private val isImageType: Boolean,
    private val showSourceSheet: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showSourceSheet.value = false
        documentLauncher.launch(if (isImageType) "image/*" else "*/*")
    }
}
