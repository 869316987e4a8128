/*
 * Builds the rows of a camera-choice dropdown inside a composable menu scope. On each composition
 * it reads the list of camera options from shared Compose state and emits one DropdownMenuItem per
 * option. Each item is labelled by CameraOptionLabel and wired to a CameraOptionClick that
 * receives the menu, selection, capture and recovery states along with the camera, recorder,
 * detection and coordinator objects. The class holds only references, and all mutable data lives
 * in the MutableState and MutableIntState objects it shares with its creator.
 */
package me.didit.sdk.features.face.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import me.didit.sdk.core.ml.VideoSegmentRecorder
import me.didit.sdk.features.document.camera.CameraManager
import me.didit.sdk.features.document.camera.CameraOption
import me.didit.sdk.features.face.FaceCoordinator
import me.didit.sdk.features.face.detection.FaceDetectionManager

// Content of the camera selection dropdown: one menu item per available camera.
internal class CameraOptionMenuContent(
    private val cameraOptionsDelegate: MutableState<List<CameraOption>>,
    private val selectedCameraDelegate: MutableState<String>,
    private val showCameraMenuDelegate: MutableState<Boolean>,
    private val cameraManager: CameraManager,
    private val videoRecorder: VideoSegmentRecorder,
    private val detectionManager: FaceDetectionManager,
    private val coordinator: FaceCoordinator,
    private val cameraRecoveryAttemptsDelegate: MutableIntState,
    private val isCapturingDelegate: MutableState<Boolean>,
    private val showManualButtonDelegate: MutableState<Boolean>,
) : Function3<ColumnScope, Composer, Int, Unit> {
    /**
     * Compose calls this with the menu's column scope, and the caller's changed bits decide
     * whether this group can be skipped.
     */
    override fun invoke(dropdownMenuScope: ColumnScope, composer: Composer, changed: Int) {
        // When the masked change bits equal 16 and the composer allows skipping, the rows already
        // composed are kept and no items are rebuilt.
        if ((changed and 81) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // The trace start and the end call below are guarded by the same check, so they stay
        // paired.
        if (isTraceInProgress()) {
            traceEventStart(-8196615, changed, -1, "me.didit.sdk.features.face.ui.PassiveFaceCaptureScreen.<anonymous>.<anonymous>.<anonymous> (PassiveFaceCaptureScreen.kt:437)")
        }

        // Reading the options through the state makes this group recompose when the list changes,
        // and an empty list yields an empty menu.
        for (cameraOption in readCameraOptions(cameraOptionsDelegate)) {
            // The label and click objects are created fresh for each option on every composition,
            // and each is bound to its own cameraOption.
            DropdownMenuItem(
                text = composableLambda(
                    composer,
                    529630576,
                    true,
                    CameraOptionLabel(cameraOption, selectedCameraDelegate),
                ),
                onClick = CameraOptionClick(
                    cameraOption = cameraOption,
                    showCameraMenuDelegate = showCameraMenuDelegate,
                    cameraManager = cameraManager,
                    videoRecorder = videoRecorder,
                    detectionManager = detectionManager,
                    coordinator = coordinator,
                    selectedCameraDelegate = selectedCameraDelegate,
                    cameraRecoveryAttemptsDelegate = cameraRecoveryAttemptsDelegate,
                    isCapturingDelegate = isCapturingDelegate,
                    showManualButtonDelegate = showManualButtonDelegate,
                ),
                modifier = null,
                leadingIcon = null,
                trailingIcon = null,
                enabled = false,
                colors = null,
                contentPadding = null,
                interactionSource = null,
                composer,
                6,
                508,
            )
        }

        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
