/*
 * Waits a fixed 500 ms, then starts video segment recording only if the camera is ready and no
 * capture is running; it does not retry.
 */
package me.didit.sdk.features.document.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import me.didit.sdk.core.ml.VideoSegmentRecorder
import kotlinx.coroutines.delay

internal suspend fun startVideoWhenReady(
    videoRecorder: VideoSegmentRecorder,
    isCameraReadyState: State<Boolean>,
    isCapturingState: MutableState<Boolean>
) {
    delay(500L)
    if (isCameraReadyState.value && !isCapturingState.value) {
        videoRecorder.start()
    }
}
