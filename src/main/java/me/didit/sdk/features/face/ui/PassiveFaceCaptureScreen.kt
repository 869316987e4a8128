/*
 * Runs the passive face liveness capture step: a camera preview whose frames feed both a segmented
 * video recorder and a face detection manager, an overlay with instructions, zoom, camera
 * switching and a manual capture button, and an upload status sheet once a capture is handed to
 * the coordinator. After the camera permission is granted, keyed effects install the frame
 * handler, enable frame processing, start recording one second later, and initialize detection so
 * that auto-capture calls capturePhoto. capturePhoto takes the photo, stops the session, collects
 * the video segments, sends an event and launches the upload; restartCameraAndDetection rebuilds
 * the same pipeline after an empty recording, a retry or a dismiss. Shared Compose state
 * (isCapturing, showManualButton, cameraRestartSignal) is passed to these helpers as setters and
 * lambdas.
 */
package me.didit.sdk.features.face.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.didit.sdk.CameraLens
import me.didit.sdk.Configuration
import me.didit.sdk.DiditSdk
import me.didit.sdk.R
import me.didit.sdk.core.ml.VideoSegmentRecorder
import me.didit.sdk.core.network.EventService
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.features.document.camera.CameraManager
import me.didit.sdk.features.document.camera.CameraOption
import me.didit.sdk.features.document.camera.CameraPreview
import me.didit.sdk.features.document.camera.ZoomSnapshotOverlay
import me.didit.sdk.features.document.camera.rememberCameraZoomController
import me.didit.sdk.features.face.FaceCoordinator
import me.didit.sdk.features.face.components.FaceFrameOverlay
import me.didit.sdk.features.face.detection.FaceDetectionManager
import me.didit.sdk.features.face.models.FaceUploadState
import me.didit.sdk.features.sandbox.ui.SandboxBanner
import me.didit.sdk.models.SessionEventComponent
import me.didit.sdk.models.SessionEventStep
import me.didit.sdk.models.SessionEventType
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.ui.theme.CameraSystemBarOverride
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Passive face capture screen — camera preview with face detection overlay.
 * The header and the scanning overlay are only visible in the idle (pre-capture) phase;
 * otherwise the upload status sheet is shown on top of the preview.
 */
@Composable
fun PassiveFaceCaptureScreen(
    coordinator: FaceCoordinator,
    currentFeatureIndex: Int,
    totalFeatures: Int
) {
    val context = LocalContext.current
    // This scope belongs to the composition, so the uploads and restart coroutines launched by the
    // helpers below are cancelled when the screen leaves the composition.
    val scope = rememberCoroutineScope()
    // The upload state decides which UI is shown: only Idle shows the scanning overlay and header;
    // any other state shows the status sheet over the preview.
    val uploadState by coordinator.uploadManager.state.collectAsState()

    // Reserve chrome only while the user can interact with the camera UI; hide during upload/result UX.
    val isUploadIdle = uploadState == FaceUploadState.Idle
    CameraSystemBarOverride(isUploadIdle)

    // The preview is blurred in face privacy mode and during age estimation.
    val shouldBlurPreview = DiditSdk.sessionStepData?.let {
        (it.facePrivacyModeEnabled) || it.currentStep == SessionCurrentStep.AGE_ESTIMATION
    } ?: false
    // This flag is read on every recomposition, but the recorder below is remembered once, so only
    // the value seen on first composition reaches it.
    val audioRecordingEnabled = DiditSdk.sessionStepData?.faceAudioRecordingEnabled == true

    // Permission state
    var hasCameraPermission by remember {
        // Checked only on first composition; after that, only the permission launcher callback
        // updates it.
        mutableStateOf(
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        )
    }

    // Guards against overlapping captures: capturePhoto returns early while it is true, and it
    // hides the manual button.
    var isCapturing by remember { mutableStateOf(false) }
    var showManualButton by remember { mutableStateOf(false) }
    // Used as a key of the black-screen recovery effect, so each increment relaunches that
    // effect's three-second check; switching camera and retrying reset it to 0.
    var cameraRecoveryAttempts by remember { mutableIntStateOf(0) }
    // Incremented to make CameraPreview restart the camera (black-screen recovery)
    var cameraRestartSignal by remember { mutableIntStateOf(0) }

    // Read camera selection from configuration
    val config = DiditSdk.configuration ?: Configuration.DEFAULT
    val prefersFrontLivenessCamera = config.defaultLivenessCamera == CameraLens.FRONT

    // Camera selection
    val cameraOptions = remember { mutableStateOf<List<CameraOption>>(emptyList()) }
    val selectedCamera = remember { mutableStateOf<CameraOption?>(null) }
    val showCameraMenu = remember { mutableStateOf(false) }

    // Picks the first camera whose facing matches the configured liveness lens, otherwise the
    // first available one. For example, with the preference FRONT and options [back, front], front
    // is chosen. If the list is empty, the selection stays null and the fallback manager below is
    // used.
    LaunchedEffect(Unit) {
        val cameras = CameraManager.availableCameraOptions(context)
        cameraOptions.value = cameras
        selectedCamera.value = cameras.firstOrNull { it.isFront == prefersFrontLivenessCamera }
            ?: cameras.firstOrNull()
    }

    // Camera manager, recreated whenever the selected camera changes
    val activeCamera = selectedCamera.value
    // Before the camera list loads, activeCamera is null, so a manager is built from the default
    // front or back selector. When the selection arrives, a new manager is created. The
    // DisposableEffect keyed on it then cleans up the old manager, and every effect keyed on
    // cameraManager restarts against the new one.
    val cameraManager = remember(activeCamera) {
        activeCamera?.let { CameraManager(context, it.selector, it.isFront) }
            ?: CameraManager(
                context,
                if (prefersFrontLivenessCamera) CameraSelector.DEFAULT_FRONT_CAMERA else CameraSelector.DEFAULT_BACK_CAMERA,
                prefersFrontLivenessCamera
            )
    }
    val zoomController = rememberCameraZoomController(cameraManager)

    // Remembered once for the whole screen, not per camera, so switching cameras reuses this
    // recorder after cleanup() and start().
    val videoRecorder = remember { VideoSegmentRecorder(context, audioRecordingEnabled) }
    val detectionManager = remember { FaceDetectionManager() }

    // Drives both the overlay's instruction text and its framing state.
    val currentInstruction by detectionManager.currentInstruction.collectAsState()
    val isAutoDetectionEnabled by detectionManager.isAutoDetectionEnabled.collectAsState()

    // Used to detect a preview that is stuck on a black screen
    val isFirstFrameReceived by cameraManager.isFirstFrameReceived.collectAsState()

    // Stops the current session and resets capture state; the camera manager is recreated for the new selection.
    fun switchCamera(cameraOption: CameraOption) {
        // Picking the camera already in use is a no-op, so the session is not torn down for
        // nothing.
        if (selectedCamera.value?.id == cameraOption.id) return

        // Teardown happens before the selection changes. Updating selectedCamera then recomposes
        // with a new manager, and the keyed effects reinstall the frame handler, restart recording
        // and reinitialize detection.
        cameraManager.stopSession()
        videoRecorder.cleanup()
        detectionManager.cleanup()
        coordinator.clearCapturedData()
        cameraRecoveryAttempts = 0
        isCapturing = false
        showManualButton = false
        selectedCamera.value = cameraOption
    }

    // Permission launcher
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        permissions[Manifest.permission.CAMERA]?.let { granted ->
            hasCameraPermission = granted
            // Only a camera denial is logged here; the RECORD_AUDIO result is not read. When
            // CAMERA was not part of the request, its key is absent and hasCameraPermission is
            // left unchanged.
            if (!granted) {
                EventService.cameraErrorLog(
                    error = "NO_PERMISSIONS_GIVEN",
                    step = SessionEventStep.FACE_PASSIVE_LIVENESS,
                    component = SessionEventComponent.FACE_CAMERA,
                    additionalDetails = mapOf("permission" to "CAMERA")
                )
            }
        }
    }

    // Request permissions on first launch
    LaunchedEffect(Unit) {
        // Runs once per screen entry and asks only for what is missing. For example, if the camera
        // is granted and audio recording is enabled but not granted, only RECORD_AUDIO is
        // requested.
        val permissionsToRequest = mutableListOf<String>()
        if (!hasCameraPermission) permissionsToRequest.add(Manifest.permission.CAMERA)
        if (audioRecordingEnabled && ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            permissionsToRequest.add(Manifest.permission.RECORD_AUDIO)
        }
        if (permissionsToRequest.isNotEmpty()) {
            permissionLauncher.launch(permissionsToRequest.toTypedArray())
        }
    }

    // Show the manual capture button after the detection manager's delay unless a capture is already running.
    LaunchedEffect(hasCameraPermission, cameraManager) {
        // Keyed on the manager, so switching camera restarts the wait. If a capture started during
        // the delay, the button stays hidden.
        if (!hasCameraPermission) return@LaunchedEffect
        delay(detectionManager.manualButtonDelay)
        if (!isCapturing) showManualButton = true
    }

    // Start camera and frame processing
    LaunchedEffect(hasCameraPermission, cameraManager) {
        if (!hasCameraPermission) return@LaunchedEffect
        // Each frame goes first to the recorder, then to detection. The handler is installed
        // before processing is enabled, so no enabled frame arrives without a handler.
        cameraManager.frameHandler = { bitmap, timestampMs, imgW, imgH, rot ->
            videoRecorder.processFrame(bitmap)
            detectionManager.processFrame(bitmap, timestampMs, imgW, imgH, rot)
        }
        cameraManager.isFrameProcessingEnabled = true
        // Start video recording one second after frame processing is enabled.
        delay(1000)
        // If a key changes within that second, the effect is cancelled and start() is skipped for
        // this manager; the relaunched effect schedules its own start.
        videoRecorder.start()
    }

    // Initialize detection manager and set auto-capture callback.
    LaunchedEffect(hasCameraPermission, cameraManager) {
        if (!hasCameraPermission) return@LaunchedEffect

        // The detection state is read right after this call, so initialize must finish before the
        // auto or manual branch is chosen.
        detectionManager.initialize(context)

        if (detectionManager.isAutoDetectionEnabled.value) {
            // The lambda reads the current isCapturing each time it fires, so a trigger during a
            // running capture returns early in capturePhoto.
            detectionManager.onAutoCapture = {
                capturePhoto(true, isCapturing, { isCapturing = it }, { showManualButton = it },
                    cameraManager, videoRecorder, detectionManager,
                    coordinator, scope, context, { cameraRestartSignal++ })
            }
        } else {
            // Without auto-detection, the manual button is shown at once instead of after the
            // delay.
            if (!isCapturing) showManualButton = true
            // Report why auto-detection is unavailable, if the detection manager knows
            val failReason = detectionManager.autoDetectionFailureReason
            // When no reason is known, nothing is reported; only a debug log is written, and only
            // when SDK logging is enabled.
            if (failReason != null) {
                EventService.cameraErrorLog(
                    error = "WORKER_SERVICE_ERROR",
                    step = SessionEventStep.FACE_PASSIVE_LIVENESS,
                    component = SessionEventComponent.FACE_CAMERA,
                    errorDetails = failReason,
                    additionalDetails = mapOf("api_level" to Build.VERSION.SDK_INT)
                )
            } else if (SdkLogger.isEnabled()) Log.i("DiditSDK", "[PassiveFaceCaptureScreen] Auto-detection not active; manual capture only")
        }
    }

    // Black-screen recovery: if the camera preview has not received its first frame in time,
    // increment cameraRestartSignal so the preview restarts the camera (up to 3 attempts).
    LaunchedEffect(hasCameraPermission, cameraManager, cameraRecoveryAttempts) {
        // Each increment of cameraRecoveryAttempts changes this effect's key, which makes it wait
        // again. With no frames ever arriving, attempts become 1, 2 and 3 at about 3, 6 and 9
        // seconds, and CAMERA_TIMEOUT is logged at 3. At 12 seconds the check 3 < 3 fails and
        // recovery stops.
        if (!hasCameraPermission) return@LaunchedEffect
        delay(3000) // Give the camera 3 seconds to deliver the first frame
        if (!isFirstFrameReceived && cameraRecoveryAttempts < 3) {
            cameraRecoveryAttempts++
            if (SdkLogger.isEnabled()) Log.w("DiditSDK", "[PassiveFaceCaptureScreen] Camera stuck — attempting recovery ($cameraRecoveryAttempts/3)")
            if (cameraRecoveryAttempts == 3) {
                EventService.cameraErrorLog(
                    error = "CAMERA_TIMEOUT",
                    step = SessionEventStep.FACE_PASSIVE_LIVENESS,
                    component = SessionEventComponent.FACE_CAMERA,
                    errorDetails = "Camera preview did not receive first frame before timeout",
                    additionalDetails = mapOf("recovery_attempt" to cameraRecoveryAttempts, "max_recovery_attempts" to 3)
                )
            }
            // The signal is passed to CameraPreview as restartKey; capture failures and retries
            // bump the same counter.
            cameraRestartSignal++
        }
    }

    // Each camera manager is cleaned when it is replaced or the screen leaves
    DisposableEffect(cameraManager) {
        onDispose {
            // Only the camera is tied to this key; the recorder and detection manager are cleaned
            // up by the screen-level effect below.
            cameraManager.cleanup()
        }
    }

    // Cleanup
    DisposableEffect(Unit) {
        onDispose {
            // This runs only when the screen leaves, so these two objects outlive camera switches.
            videoRecorder.cleanup()
            detectionManager.cleanup()
        }
    }

    // Step-rendered EventService event
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the event is sent once per composition of the screen, not again on
        // camera switches or retries.
        EventService.stepRendered(step = SessionEventStep.FACE_PASSIVE_LIVENESS)
    }

    Box(modifier = Modifier.fillMaxSize()) {
        // Camera preview — blurred in privacy mode (blur needs API 31; older devices get a dark scrim instead).
        if (hasCameraPermission) {
            // Bumping restartKey makes the preview restart the camera; failures are reported
            // through CameraErrorLogger.
            CameraPreview(
                cameraManager = cameraManager,
                modifier = Modifier
                    .fillMaxSize()
                    .then(
                        if (shouldBlurPreview && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            // The 20 dp blur applies only on API 31 and above, matching the check
                            // on the scrim below, so each device gets exactly one form of
                            // obscuring.
                            Modifier.blur(20.dp)
                        } else {
                            Modifier
                        }
                    ),
                restartKey = cameraRestartSignal,
                onError = CameraErrorLogger
            )
            // The zoom snapshot is blurred the same way as the preview, so a zoom transition does
            // not show an unblurred frame.
            ZoomSnapshotOverlay(
                snapshot = zoomController.zoomSnapshot,
                modifier = Modifier.then(
                    if (shouldBlurPreview && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        Modifier.blur(20.dp)
                    } else {
                        Modifier
                    }
                )
            )
            // This is the fallback for shouldBlurPreview on devices below API 31: a 75%-opaque
            // black layer instead of a blur.
            if (shouldBlurPreview && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.75f))
                )
            }
        } else {
            // Without the permission, every camera effect returns early, so only this black
            // backdrop is drawn and no frames are processed.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black)
            )
        }

        // Scanning overlay
        if (isUploadIdle) {
            // isSuccess is always false here; zoom is enabled only once the first frame has
            // arrived, and the capture button needs both the manual flag and no capture in
            // progress.
            FaceFrameOverlay(
                instruction = stringResource(currentInstruction.stringRes),
                framingState = currentInstruction.getFramingState(),
                isSuccess = false,
                showCameraButton = showManualButton && !isCapturing,
                privacyModeEnabled = shouldBlurPreview,
                zoomLevels = zoomController.zoomLevels,
                activeZoomLevel = zoomController.activeZoomLevel,
                isZoomEnabled = isFirstFrameReceived,
                onZoomLevelChange = { zoom -> zoomController.setZoomLevel(zoom) },
                cameraSwitchContent = {
                    // Camera switch button with a menu of the available cameras
                    if (config.showLivenessCameraSwitchButton && cameraOptions.value.size > 1) {
                        // Shown only when the configuration allows it and more than one camera
                        // exists. With a single camera there is nothing to switch to.
                        IconButton(
                            onClick = { showCameraMenu.value = true },
                            modifier = Modifier.size(44.dp)
                        ) {
                            Icon(
                                imageVector = Icons.Default.Refresh,
                                contentDescription = null,
                                tint = Color.White
                            )
                        }
                        DropdownMenu(
                            expanded = showCameraMenu.value,
                            onDismissRequest = { showCameraMenu.value = false }
                        ) {
                            // Each menu entry is labelled with the camera's id. Choosing one
                            // closes the menu before switchCamera runs.
                            cameraOptions.value.forEach { option ->
                                DropdownMenuItem(
                                    text = { Text(text = option.id) },
                                    onClick = {
                                        showCameraMenu.value = false
                                        switchCamera(option)
                                    }
                                )
                            }
                        }
                    }
                },
                onCapture = {
                    capturePhoto(false, isCapturing, { isCapturing = it }, { showManualButton = it },
                        cameraManager, videoRecorder, detectionManager,
                        coordinator, scope, context, restartCamera = { cameraRestartSignal++ })
                }
            )
        }

        // Header: sandbox banner, cancel button and title.
        if (isUploadIdle) {
            // The status bar padding keeps the banner and cancel button below the system bar area.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .statusBarsPadding()
            ) {
                SandboxBanner()
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = DiditDimensions.spacingLG)
                        .padding(top = DiditDimensions.spacingMD),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Top-left frosted cancel button
                    IconButton(
                        onClick = {
                            cameraManager.stopSession()
                            videoRecorder.cleanup()
                            detectionManager.cleanup()
                            coordinator.goBack()
                        },
                        modifier = Modifier
                            .size(44.dp)
                            .clip(CircleShape)
                            .background(Color.Black.copy(alpha = 0.3f))
                    ) {
                        Icon(
                            imageVector = Icons.Default.Close,
                            contentDescription = null,
                            tint = Color.White
                        )
                    }
                    // The two equal weights, together with the trailing spacer, keep the title
                    // centred between the cancel button and the right edge.
                    Spacer(modifier = Modifier.weight(1f))
                    Text(
                        text = stringResource(R.string.face_scanning_title),
                        color = Color.White,
                        style = DiditTypography.headline,
                    )
                    Spacer(modifier = Modifier.weight(1f))
                    // Same width as the cancel button so the title stays centred
                    Spacer(modifier = Modifier.width(44.dp))
                }
            }
        }

        // Upload status bottom sheet
        if (!isUploadIdle) {
            // Retry and dismiss do the same thing: reset the upload manager, reset recovery
            // attempts (which relaunches the recovery check) and rebuild the capture pipeline.
            // Continue and advance first release the camera, recorder and detection, then hand the
            // result to the coordinator.
            FaceUploadStatusSheet(
                state = uploadState,
                onRetry = {
                    coordinator.uploadManager.reset()
                    cameraRecoveryAttempts = 0
                    restartCameraAndDetection(
                        { isCapturing = it }, { showManualButton = it },
                        cameraManager, videoRecorder, detectionManager,
                        coordinator, scope, context, { cameraRestartSignal++ })
                },
                onContinue = { response ->
                    cameraManager.stopSession()
                    videoRecorder.cleanup()
                    detectionManager.cleanup()
                    coordinator.handleUploadSuccess(response)
                },
                onAdvanced = { nextStep ->
                    cameraManager.stopSession()
                    videoRecorder.cleanup()
                    detectionManager.cleanup()
                    coordinator.handleUploadContinue(nextStep)
                },
                onDismiss = {
                    coordinator.uploadManager.reset()
                    cameraRecoveryAttempts = 0
                    restartCameraAndDetection(
                        { isCapturing = it }, { showManualButton = it },
                        cameraManager, videoRecorder, detectionManager,
                        coordinator, scope, context, { cameraRestartSignal++ })
                }
            )
        }
    }
}

/** Restarts frame processing, video recording and face detection after a failed capture or an upload retry. */
private fun restartCameraAndDetection(
    setIsCapturing: (Boolean) -> Unit,
    setShowManualButton: (Boolean) -> Unit,
    cameraManager: CameraManager,
    videoRecorder: VideoSegmentRecorder,
    detectionManager: FaceDetectionManager,
    coordinator: FaceCoordinator,
    scope: CoroutineScope,
    context: Context,
    restartCamera: () -> Unit
) {
    // The flags are reset first, so the overlay shows the manual button right away while detection
    // is still re-initializing.
    setIsCapturing(false)
    setShowManualButton(true)
    // This also drops the photo stored by didCaptureFace when the retry follows an empty
    // recording.
    coordinator.clearCapturedData()
    detectionManager.reset()

    // Restore the frame handler
    cameraManager.frameHandler = { bitmap, timestampMs, imgW, imgH, rot ->
        videoRecorder.processFrame(bitmap)
        detectionManager.processFrame(bitmap, timestampMs, imgW, imgH, rot)
    }
    // capturePhoto disabled processing and stopped the session, so both the handler and the flag
    // are restored before restartCamera bumps the preview's restart key.
    cameraManager.isFrameProcessingEnabled = true

    restartCamera()

    // Recording restarts one second later, as on first launch. It runs in its own coroutine, so it
    // does not wait for detection to initialize.
    scope.launch {
        delay(1000)
        videoRecorder.start()
    }

    scope.launch {
        detectionManager.initialize(context)
        if (detectionManager.isAutoDetectionEnabled.value) {
            // The rewired callback passes false as isCapturing, so capturePhoto's early-return
            // check does not apply to captures started from here.
            detectionManager.onAutoCapture = {
                capturePhoto(true, false, setIsCapturing, setShowManualButton,
                    cameraManager, videoRecorder, detectionManager, coordinator,
                    scope, context, restartCamera)
            }
        }
    }
}

/**
 * Captures a photo, stops camera + video, then sends face-captured event and file upload.
 * Shared between auto-detection callback and manual capture button.
 */
private fun capturePhoto(
    isAuto: Boolean,
    isCapturing: Boolean,
    setIsCapturing: (Boolean) -> Unit,
    setShowManualButton: (Boolean) -> Unit,
    cameraManager: CameraManager,
    videoRecorder: VideoSegmentRecorder,
    detectionManager: FaceDetectionManager,
    coordinator: FaceCoordinator,
    scope: CoroutineScope,
    context: Context,
    restartCamera: () -> Unit
) {
    // The flag is set before the camera call, so a second trigger during the asynchronous capture
    // is ignored.
    if (isCapturing) return
    setIsCapturing(true)

    // Stop frame processing while the photo is taken
    cameraManager.isFrameProcessingEnabled = false

    // Only manual captures update the detection state.
    if (!isAuto) {
        // Auto captures skip this call.
        detectionManager.handleManualCapture()
    }

    // The callback's second argument is ignored; only the bitmap is used.
    cameraManager.capturePhoto { photoBitmap, _ ->
        if (photoBitmap == null) {
            // On a null photo the session and recording keep running. Only the capturing flag and
            // frame processing are restored, so auto-detection can fire again.
            setIsCapturing(false)
            EventService.cameraErrorLog(
                error = "PHOTO_BLOB_NULL",
                step = SessionEventStep.FACE_PASSIVE_LIVENESS,
                component = SessionEventComponent.FACE_CAMERA,
                errorDetails = "Camera capture returned null bitmap",
                additionalDetails = mapOf("is_auto" to isAuto, "recovery_action" to "resume_frame_processing")
            )
            // Recovery: re-enable frame processing so auto-detection can retry
            cameraManager.isFrameProcessingEnabled = true
            return@capturePhoto
        }

        // The order matters: the coordinator gets the photo, then the camera and detection stop,
        // then stopping the recorder returns the finished segment files.
        coordinator.didCaptureFace(photoBitmap)
        cameraManager.stopSession()
        detectionManager.cleanup()
        val videoSegments = videoRecorder.stop()
        // An empty recording undoes the capture: the error is logged and the full pipeline is
        // rebuilt, which also clears the photo just stored.
        if (videoSegments.isEmpty()) {
            EventService.cameraErrorLog(
                error = "NO_VIDEO_BLOBS",
                step = SessionEventStep.FACE_PASSIVE_LIVENESS,
                component = SessionEventComponent.FACE_CAMERA,
                errorDetails = "FACE_PASSIVE_LIVENESS capture method requires video blobs but none were provided",
                additionalDetails = mapOf(
                    "is_auto" to isAuto,
                    "hasVideoBlobs" to false,
                    "videoBlobsLength" to 0,
                    "recovery_action" to "restart_camera"
                )
            )
            restartCameraAndDetection(setIsCapturing, setShowManualButton, cameraManager, videoRecorder, detectionManager, coordinator, scope, context, restartCamera)
            return@capturePhoto
        }
        // The same absolute paths are stored on the coordinator and passed to the upload.
        coordinator.setVideoSegments(videoSegments.map { it.absolutePath })

        // The event is built and sent synchronously, before the upload coroutine is launched.
        sendFaceCapturedEvent(photoBitmap, videoSegments, isAuto)

        // The upload runs in the screen's composition scope, so it is cancelled if the screen
        // leaves before it finishes.
        scope.launch {
            uploadCapturedPhoto(coordinator, photoBitmap, videoSegments.map { it.absolutePath }, isAuto)
        }
    }
}

/**
 * Sends the face-captured EventService event with file hash metadata.
 */
private fun sendFaceCapturedEvent(bitmap: Bitmap, videoSegments: List<File>, isAuto: Boolean) {
    // Every step is inside the try, so an encoding, hashing or sending failure is only logged
    // (when logging is enabled) and never stops the upload that follows.
    try {
        val stream = ByteArrayOutputStream()
        // The hash is computed over this JPEG re-encoding at quality 80. The same bytes are sent
        // as the event file, so the hash always matches the attached bytes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream)
        val bytes = stream.toByteArray()
        val fileHash = EventService.sha256Hash(bytes)

        // Each segment is described only by its type and its length in bytes; File.length() gives
        // 0 for a file that does not exist.
        val videoInfo = videoSegments.map { mapOf(
            "type" to "video/mp4",
            "size" to it.length()
        ) }

        // The JPEG bytes are attached to the event, len_video_blobs is the segment count, and
        // is_submit is always false.
        EventService.sendEvent(
            eventType = SessionEventType.FILE_UPLOADED,
            component = SessionEventComponent.FACE_CAMERA,
            step = SessionEventStep.FACE_PASSIVE_LIVENESS,
            details = mapOf(
                "file_hash" to fileHash,
                "is_auto" to isAuto,
                "capture_photo_method" to "imageCapture",
                "len_video_blobs" to videoSegments.size,
                "video_segments" to videoInfo,
                "is_submit" to false,
                "file_type" to "image/jpeg"
            ),
            file = bytes
        )
    } catch (e: Exception) {
        // Only the exception message is logged; the exception itself is swallowed.
        if (SdkLogger.isEnabled()) Log.e("DiditSDK", "[PassiveFaceCaptureScreen] Failed to send face captured event: ${e.message}")
    }
}
