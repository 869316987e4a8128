/*
 * Waits for the detector's configured manual-button delay, then shows the manual capture button
 * only if nothing is being captured and no image exists yet.
 */
package me.didit.sdk.features.document.ui

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import me.didit.sdk.core.ml.DocumentDetectionManager
import kotlinx.coroutines.delay

internal suspend fun showManualButtonAfterDelay(
    detectionManager: DocumentDetectionManager,
    isCapturingState: MutableState<Boolean>,
    capturedImageState: MutableState<Bitmap?>,
    showManualButtonState: MutableState<Boolean>
) {
    // The configured value is treated as seconds, so a value of 3 waits 3000 ms.
    delay((detectionManager.getManualButtonDelay() * 1000).toLong())
    // State is read again after the wait, so a capture made during the delay keeps the button
    // hidden.
    if (!isCapturingState.value && capturedImageState.value == null) {
        showManualButtonState.value = true
    }
}
