/*
 * Zero-argument callback that gathers everything a capture needs and forwards it to triggerCapture
 * with isManual set to true, so it can serve directly as a click handler. The capture progress,
 * captured image, camera restart key and front camera image are passed as mutable state holders
 * shared with the screen, so triggerCapture can change what the screen shows. The document type,
 * country, side and event step are read from the constructor values on every call.
 */
package me.didit.sdk.features.document.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import me.didit.sdk.core.ml.DocumentDetectionManager
import me.didit.sdk.core.ml.VideoSegmentRecorder
import me.didit.sdk.features.document.camera.CameraManager
import me.didit.sdk.features.document.upload.DocumentUploadManager
import me.didit.sdk.models.Country
import me.didit.sdk.models.DocumentType
import me.didit.sdk.models.SessionEventStep
import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineScope

/**
 * All values are fixed at construction, so a change of side, document type or country needs a new
 * instance.
 */
internal class TriggerCaptureAction(
    private val cameraManager: CameraManager,
    private val detectionManager: DocumentDetectionManager,
    private val videoRecorder: VideoSegmentRecorder,
    private val eventStep: SessionEventStep,
    private val side: DocumentCaptureSide,
    private val isCapturingState: MutableState<Boolean>,
    private val capturedImageState: MutableState<Bitmap?>,
    private val cameraRestartKeyState: MutableIntState,
    private val onCaptureForReview: Function1<Bitmap, Unit>,
    private val selectedDocumentType: DocumentType,
    private val selectedCountry: Country,
    private val scope: CoroutineScope,
    private val frontCameraImageState: MutableState<Bitmap?>,
    private val uploadManager: DocumentUploadManager
) : Function0<Unit> {
    override operator fun invoke() {
        triggerCapture(
            cameraManager = cameraManager,
            detectionManager = detectionManager,
            videoRecorder = videoRecorder,
            eventStep = eventStep,
            side = side,
            isCapturingState = isCapturingState,
            capturedImageState = capturedImageState,
            cameraRestartKeyState = cameraRestartKeyState,
            onCaptureForReview = onCaptureForReview,
            selectedDocumentType = selectedDocumentType,
            selectedCountry = selectedCountry,
            scope = scope,
            frontCameraImageState = frontCameraImageState,
            uploadManager = uploadManager,
            isManual = true
        )
    }
}
