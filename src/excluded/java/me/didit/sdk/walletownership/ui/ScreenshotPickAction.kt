/*
 * Adapts an activity result launcher into a no-argument callback that opens an image picker.
 */
package me.didit.sdk.walletownership.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

/** Launch the image picker. */
internal class ScreenshotPickAction(
    private val picker: ManagedActivityResultLauncher<String, Uri?>,
) : () -> Unit {
    override fun invoke() {
        // The MIME pattern admits any image subtype.
        picker.launch("image/*")
    }
}
