/*
 * Closes the source sheet and opens the system photo picker, as a no-argument function value that
 * is wired to a sheet option.
 */
package me.didit.sdk.features.questionnaire.components.inputs

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import androidx.compose.runtime.MutableState

/** Launches the Photo Picker. */
internal class GallerySourceAction(
    private val galleryLauncher: ActivityResultLauncher<PickVisualMediaRequest>,
    private val showSourceSheet: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showSourceSheet.value = false
        // ImageAndVideo lets the picker offer both images and videos. The chosen item arrives
        // through the launcher's registered callback, not here.
        galleryLauncher.launch(PickVisualMediaRequest(PickVisualMedia.ImageAndVideo))
    }
}
