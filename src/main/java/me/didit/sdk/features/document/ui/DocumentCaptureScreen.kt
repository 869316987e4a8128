/*
 * Runs one side of a camera-based document capture. It asks for camera permission, and for
 * microphone permission when the session records audio. It may take one front-camera selfie, then
 * mounts the camera preview with a guide overlay and bottom controls. Frames go from the camera
 * manager through a FrameProcessor into the detection manager and the video recorder. Auto-capture
 * and the manual button both end in one capture helper, which stops recording, takes a
 * high-resolution photo and reports it. It then either hands a CapturedDocument to the review
 * screen or starts an upload whose status sheet decides where to go next. Preview errors and
 * missed first frames remount the preview by bumping a restart key.
 */
package me.didit.sdk.features.document.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.RectF
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Cameraswitch
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.didit.sdk.CameraLens
import me.didit.sdk.Configuration
import me.didit.sdk.DiditSdk
import me.didit.sdk.R
import me.didit.sdk.core.ml.DocumentDetectionManager
import me.didit.sdk.core.ml.InstructionMessage
import me.didit.sdk.core.ml.VideoSegmentRecorder
import me.didit.sdk.core.network.EventService
import me.didit.sdk.core.utils.FrontCameraCapture
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.features.document.CapturedDocument
import me.didit.sdk.features.document.camera.CameraManager
import me.didit.sdk.features.document.camera.CameraOption
import me.didit.sdk.features.document.camera.CameraPreview
import me.didit.sdk.features.document.camera.CameraZoomControl
import me.didit.sdk.features.document.camera.ImageProcessor
import me.didit.sdk.features.document.camera.ZoomSnapshotOverlay
import me.didit.sdk.features.document.camera.cameraZoomPillSpacing
import me.didit.sdk.features.document.camera.rememberCameraZoomController
import me.didit.sdk.features.document.components.CameraInstructionsSection
import me.didit.sdk.features.document.components.DocumentGuideOverlay
import me.didit.sdk.features.document.components.DocumentUploadStatusSheet
import me.didit.sdk.features.document.upload.DocumentUploadManager
import me.didit.sdk.features.document.upload.UploadStatusState
import me.didit.sdk.features.sandbox.ui.SandboxBanner
import me.didit.sdk.models.Country
import me.didit.sdk.models.DocumentType
import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.SessionEventComponent
import me.didit.sdk.models.SessionEventStep
import me.didit.sdk.models.session.ImageCaptureMethod
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.components.RemoteFlagView
import me.didit.sdk.ui.components.SecondaryButton
import me.didit.sdk.ui.theme.CameraSystemBarOverride
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Full-screen camera view for document capture, with white content
 * drawn over the camera preview for contrast.
 */
@Composable
fun DocumentCaptureScreen(
    side: DocumentCaptureSide,
    selectedCountry: Country?,
    selectedDocumentType: DocumentType?,
    uploadManager: DocumentUploadManager,
    uploadAllowed: Boolean,
    modifier: Modifier = Modifier,
    onBack: () -> Unit,
    onUploadInstead: () -> Unit,
    onCaptured: (CapturedDocument) -> Unit,
    onComplete: (NextStepResponse) -> Unit,
    onNextStep: (SessionCurrentStep) -> Unit,
    onConfirmed: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // The permission is checked again on every recomposition. Only its first value seeds
    // hasPermission; after that, only the launcher result changes it.
    val cameraPermissionGranted = ContextCompat.checkSelfPermission(
        context, Manifest.permission.CAMERA
    ) == PackageManager.PERMISSION_GRANTED
    var hasPermission by remember { mutableStateOf(cameraPermissionGranted) }
    // This flag separates "never asked" from "asked and denied". The first shows the loading view
    // and the second shows the denied view, in the branch at the bottom of the screen.
    var permissionRequested by remember { mutableStateOf(false) }
    // Every camera error event from this screen is tagged with this step, so front and back
    // captures can be told apart in the logs.
    val eventStep = if (side == DocumentCaptureSide.FRONT) {
        SessionEventStep.DOCUMENT_CAPTURE_FRONT
    } else {
        SessionEventStep.DOCUMENT_CAPTURE_BACK
    }

    // State for captured image (for showing background while cropping)
    var capturedImage by remember { mutableStateOf<Bitmap?>(null) }

    // Front camera selfie; a failed capture is logged and never blocks the document capture
    var frontCameraImage by remember { mutableStateOf<Bitmap?>(null) }
    // The preview is mounted only after this flips to true. So the front-camera selfie attempt, or
    // its skip, always finishes before the document camera preview appears.
    var frontCaptureAttempted by remember { mutableStateOf(false) }

    // Whether the session records audio alongside the document video
    val audioRecordingEnabled = DiditSdk.sessionStepData?.documentAudioRecordingEnabled == true

    // Only the CAMERA entry of the result map is read; the RECORD_AUDIO outcome is ignored here.
    // When a request asked only for audio, the map has no CAMERA key, so both hasPermission and
    // permissionRequested stay as they were.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { results ->
        val cameraResult = results[Manifest.permission.CAMERA]
        if (cameraResult != null) {
            hasPermission = cameraResult
            permissionRequested = true

            // Only a denial is logged. A grant just flips hasPermission, which mounts the preview
            // and restarts the front-capture effect.
            if (!cameraResult) {
                EventService.cameraErrorLog(
                    error = "NO_PERMISSIONS_GIVEN",
                    step = eventStep,
                    component = SessionEventComponent.DOCUMENT_CAMERA,
                    additionalDetails = mapOf(
                        "permission" to "CAMERA",
                        "side" to side.name.lowercase()
                    )
                )
            }
        }
    }

    // Builds the permission request from what is still missing. includeCamera is false on first
    // load, where camera is added only if not yet granted. It is true from "Try again", which
    // always re-asks for camera. For example, with camera granted and audio enabled but not
    // granted, only RECORD_AUDIO is requested. When nothing is missing the launcher is never
    // called, so permissionRequested stays false.
    fun launchNeededPermissions(includeCamera: Boolean) {
        val permissions = mutableListOf<String>()
        if (includeCamera || !hasPermission) {
            permissions.add(Manifest.permission.CAMERA)
        }
        // The microphone is requested only when the session step data turns on audio recording for
        // the document video.
        if (audioRecordingEnabled &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED
        ) {
            permissions.add(Manifest.permission.RECORD_AUDIO)
        }
        if (permissions.isNotEmpty()) {
            permissionLauncher.launch(permissions.toTypedArray())
        }
    }

    // Configuration for camera selection
    val sdkConfig = DiditSdk.configuration ?: Configuration.DEFAULT
    // This preference is used only once, to pick the default entry from the enumerated cameras.
    val prefersFrontDocumentCamera = sdkConfig.defaultDocumentCamera == CameraLens.FRONT

    // Carries enumerated cameras and the current user selection
    var cameraOptions by remember { mutableStateOf<List<CameraOption>>(emptyList()) }
    var selectedCamera by remember { mutableStateOf<CameraOption?>(null) }

    // Enumerate available cameras once on load, defaulting to the configured lens
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so cameras are listed once per screen entry. Later changes
        // come only from the switch menu.
        val options = CameraManager.availableCameraOptions(context)
        cameraOptions = options
        // Picks the first option whose facing matches the configured lens, or else the last
        // option. For example, with a back-camera preference and options [front, back wide, back
        // tele], it picks back wide. An empty list leaves selectedCamera null.
        selectedCamera = options.firstOrNull { it.isFront == prefersFrontDocumentCamera }
            ?: options.lastOrNull()
    }

    // Camera manager, recreated whenever the selected camera changes
    val cameraManager = remember(selectedCamera) {
        // Keyed on selectedCamera, so each new selection builds a new manager. The first
        // composition runs before enumeration with a null selection and gets the no-argument
        // manager, which is replaced once the LaunchedEffect above sets a selection. The
        // DisposableEffect keyed on cameraManager cleans up each replaced instance.
        selectedCamera?.let {
            CameraManager(context, it.selector, it.isFront)
        } ?: CameraManager(context)
    }
    val isFlashEnabled by cameraManager.isFlashEnabled.collectAsState()
    val hasFlashUnit by cameraManager.hasFlashUnit.collectAsState()
    // The first-frame flag is the readiness signal. It gates installing the frame handler,
    // enabling the capture button and zoom, and the timeout recovery below.
    val isCameraReady by cameraManager.isFirstFrameReceived.collectAsState()
    val zoomController = rememberCameraZoomController(cameraManager)

    // The recorder is remembered with no key, so one instance lasts across camera switches and
    // restarts. The audio flag it gets is the value read on the first composition.
    val videoRecorder = remember { VideoSegmentRecorder(context, audioRecordingEnabled) }

    // Detection manager (always created, used when auto-detection enabled)
    val detectionManager = remember { DocumentDetectionManager() }

    // Observe detection state
    val detectionState by detectionManager.state.collectAsState()
    // closenessScore, isScanning and currentInstruction only feed the guide overlay and the
    // instruction text. Capture decisions come from the manager's own callbacks.
    val closenessScore by detectionManager.closenessScore.collectAsState()
    val isScanning by detectionManager.isScanning.collectAsState()
    val currentInstruction by detectionManager.currentInstruction.collectAsState()
    // Set true by the manual-availability flow or by manual mode. Only a camera switch sets it
    // back to false.
    var showManualButton by remember { mutableStateOf(false) }

    // Observe upload status for review overlay
    val uploadStatus by uploadManager.uploadStatus.collectAsState()
    // Any upload status other than Idle hides the guide overlay and the controls, leaving the
    // frozen image and the status sheet.
    val isUploadIdle = uploadStatus == UploadStatusState.Idle
    // The system-bar override is on only while the camera view is visible and no upload status is
    // shown.
    CameraSystemBarOverride(hasPermission && isUploadIdle)

    // True while a high-res photo is being captured
    var isCapturing by remember { mutableStateOf(false) }
    // Key used to force remount of CameraPreview for restart on error
    var cameraRestartKey by remember { mutableIntStateOf(0) }
    // Counts watchdog restarts that found no first frame. It is reset only when the user switches
    // cameras, so the three-attempt cap covers every retry and error restart on the same camera.
    var cameraRecoveryAttempts by remember { mutableIntStateOf(0) }

    val isPassport = selectedDocumentType == DocumentType.PASSPORT

    // The initial request never forces camera. If camera is granted and no audio is needed,
    // nothing is launched.
    LaunchedEffect(Unit) {
        launchNeededPermissions(false)
    }

    // Capture a front camera selfie once, when selfie portrait matching is enabled
    LaunchedEffect(hasPermission) {
        // Keyed on hasPermission, so this reruns when the user grants camera.
        // frontCaptureAttempted makes sure the selfie is tried at most once per screen instance.
        if (SdkLogger.isEnabled()) {
            Log.i(
                "DiditSDK",
                "[DocumentCaptureScreen] Front capture effect entered hasPermission=$hasPermission" +
                    " frontCaptureAttempted=$frontCaptureAttempted"
            )
        }
        // Without camera permission nothing happens. The flag stays false, so the effect will
        // retry after a grant.
        if (!hasPermission || frontCaptureAttempted) return@LaunchedEffect

        // Selfie matching counts as disabled only for an explicit false. Missing step data or a
        // null flag gives null == false, which is false, so capture goes ahead.
        val selfieMatchDisabled = DiditSdk.sessionStepData?.isDocumentSelfiePortraitMatchEnabled == false
        val selfieMatchEnabled = !selfieMatchDisabled
        if (SdkLogger.isEnabled()) {
            Log.i("DiditSDK", "[DocumentCaptureScreen] selfieMatchEnabled=$selfieMatchEnabled")
        }
        if (selfieMatchDisabled) {
            if (SdkLogger.isEnabled()) {
                Log.i("DiditSDK", "[DocumentCaptureScreen] Front capture skipped (selfie match disabled)")
            }
        } else {
            // uptimeMillis is used for the duration because it is monotonic, so wall-clock changes
            // cannot skew the logged time.
            val captureStartedAt = SystemClock.uptimeMillis()
            if (SdkLogger.isEnabled()) {
                Log.i("DiditSDK", "[DocumentCaptureScreen] Front camera capture starting at t=$captureStartedAt")
            }
            // A null result is allowed: the document flow continues without the selfie.
            // CapturedDocument and the upload then get frontImage = null.
            frontCameraImage = FrontCameraCapture.capture(context)
            val durationMs = SystemClock.uptimeMillis() - captureStartedAt
            if (SdkLogger.isEnabled()) {
                Log.i(
                    "DiditSDK",
                    "[DocumentCaptureScreen] Front camera capture finished after ${durationMs}ms" +
                        " (image=${frontCameraImage != null})"
                )
            }
            if (frontCameraImage != null) {
                if (SdkLogger.isEnabled()) {
                    Log.d("DiditSDK", "[DocumentCaptureScreen] Front camera selfie captured for anti-spoofing")
                }
            } else {
                // The null result is reported with flags showing that matching was on and that the
                // flow went on without the image.
                EventService.cameraErrorLog(
                    error = "UNEXPECTED_CAMERA_ERROR",
                    step = eventStep,
                    component = SessionEventComponent.DOCUMENT_CAMERA,
                    errorDetails = "Front camera selfie capture returned null",
                    additionalDetails = mapOf(
                        "source" to "FrontCameraCapture.capture",
                        "selfie_match_enabled" to true,
                        "continued_without_front_image" to true
                    )
                )
            }
        }
        // This is set on every path, whether skipped, succeeded or failed, and it is what lets the
        // preview mount. Leaving it out would keep the screen black with permission granted.
        frontCaptureAttempted = true
        if (SdkLogger.isEnabled()) {
            Log.i("DiditSDK", "[DocumentCaptureScreen] frontCaptureAttempted flipped to true")
        }
    }

    // Set document type and side on detection manager
    LaunchedEffect(isPassport, side) {
        // Keyed on both inputs, so the detection manager is set up again if the document type or
        // side changes while the screen stays composed.
        detectionManager.isPassport = isPassport
        detectionManager.isBackSide = side == DocumentCaptureSide.BACK
    }

    // Capture helper shared by auto and manual capture
    fun triggerCapture(isAuto: Boolean) {
        // This guard blocks a second capture while a photo is in flight or while a frozen image is
        // shown. Only the retry, the status-sheet callbacks or a camera switch clear capturedImage
        // and allow capturing again.
        if (isCapturing || capturedImage != null) return

        if (SdkLogger.isEnabled()) {
            Log.i("DiditSDK", "[DocumentCaptureScreen] ${if (isAuto) "Auto" else "Manual"} capture triggered")
        }

        // Set capturing state
        isCapturing = true

        // Stop frame processing immediately to save resources
        cameraManager.isFrameProcessingEnabled = false

        // If auto-capture, notify detection manager that capture is happening
        if (isAuto) {
            // The auto path tells the detection manager through handleManualCapture, as the
            // manager names it. A manual tap skips this call.
            detectionManager.handleManualCapture()
        }

        // Stops the recorder and reads each segment file into memory, deleting each file once it
        // has been read. A segment that fails to read is logged and dropped, and an empty result
        // becomes null. For example, three files with one unreadable give two byte arrays.
        val videoSegments = videoRecorder.stop()
            .mapNotNull {
                try {
                    val bytes = it.readBytes()
                    it.delete()
                    bytes
                } catch (e: Exception) {
                    if (SdkLogger.isEnabled()) {
                        Log.e("DiditSDK", "[DocumentCaptureScreen] Failed to read video segment: ${e.message}")
                    }
                    null
                }
            }
            .takeIf { it.isNotEmpty() }

        // This capture method needs video. With no segments the attempt is dropped: isCapturing is
        // cleared, detection is reset, and the preview is remounted through the restart key, so
        // frames and recording start again.
        if (videoSegments == null) {
            isCapturing = false
            if (SdkLogger.isEnabled()) {
                Log.e("DiditSDK", "[DocumentCaptureScreen] Camera scan requires video segments, restarting")
            }
            EventService.cameraErrorLog(
                error = "NO_VIDEO_BLOBS",
                step = eventStep,
                component = SessionEventComponent.DOCUMENT_CAMERA,
                errorDetails = "CAMERA_SCAN capture method requires video blobs but none were provided",
                additionalDetails = mapOf(
                    "is_auto" to isAuto,
                    "side" to side.name.lowercase(),
                    "hasVideoBlobs" to false,
                    "videoBlobsLength" to 0,
                    "recovery_action" to "restart_camera"
                )
            )
            detectionManager.reset()
            cameraRestartKey++
            return
        }

        // A copy of the guide frame and the overlay size is taken before the async photo. Overlay
        // updates during capture then cannot move the crop region used in the callback.
        val guideFrame = RectF(detectionManager.guideFrame)
        val guideViewWidth = detectionManager.viewWidth
        val guideViewHeight = detectionManager.viewHeight

        // The callback gets a high-resolution bitmap, or null on failure, plus the sensorCrop used
        // later to map the guide frame onto that bitmap.
        cameraManager.capturePhoto { highResBitmap, sensorCrop ->
            // Done capturing
            isCapturing = false

            // Storing the bitmap both shows the frozen frame and, through the guard in
            // triggerCapture, blocks any further capture.
            if (highResBitmap != null) {
                // Store captured image for background display
                capturedImage = highResBitmap

                // Stop camera session to save resources
                cameraManager.stopSession()
                // Detection is torn down right after a good photo. Only the retry path's reset, or
                // a camera switch, brings it back.
                detectionManager.cleanup()

                // Capture event fires before review or upload
                val isFront = side == DocumentCaptureSide.FRONT
                // The full uncropped photo is compressed once at JPEG quality 50 and hashed. The
                // same bytes and hash go to the capture event and into CapturedDocument, so the
                // review path does not compress again.
                val uncroppedBytes = ImageProcessor.compressToJpeg(highResBitmap, 50)
                val uncroppedHash = EventService.sha256Hash(uncroppedBytes)
                EventService.documentCaptured(isFront, uncroppedBytes, uncroppedHash)

                // The review screen is used only when the session flag is explicitly true. Null or
                // false sends the photo straight to upload.
                if (DiditSdk.sessionStepData?.isImageCaptureReviewScreenEnabled == true) {
                    onCaptured(
                        CapturedDocument(
                            highResBitmap,
                            // Crop to guide frame region
                            ImageProcessor.cropToGuideFrame(
                                highResBitmap,
                                guideFrame,
                                guideViewWidth,
                                guideViewHeight,
                                sensorCrop
                            ),
                            frontCameraImage,
                            videoSegments,
                            uncroppedBytes,
                            uncroppedHash
                        )
                    )
                } else {
                    // The upload starts only when both a document type and a country code are
                    // present.
                    val selectedType = selectedDocumentType
                    val selectedCountryCode = selectedCountry?.code
                    if (selectedType != null && selectedCountryCode != null) {
                        // rememberCoroutineScope ties the upload coroutine to this screen, so it
                        // is cancelled if the screen leaves composition while uploading.
                        scope.launch {
                            uploadManager.uploadDocument(
                                image = highResBitmap,
                                documentType = selectedType,
                                countryCode = selectedCountryCode,
                                captureMethod = ImageCaptureMethod.CAMERA_SCAN,
                                isBack = side == DocumentCaptureSide.BACK,
                                frontImage = frontCameraImage,
                                videoSegments = videoSegments
                            )
                        }
                    }
                }
            } else {
                // A null bitmap means the photo itself failed. Detection is reset and the preview
                // is remounted so the user can try again.
                if (SdkLogger.isEnabled()) {
                    Log.e("DiditSDK", "[DocumentCaptureScreen] Capture failed, restarting")
                }
                EventService.cameraErrorLog(
                    error = "PHOTO_BLOB_NULL",
                    step = eventStep,
                    component = SessionEventComponent.DOCUMENT_CAMERA,
                    errorDetails = "Camera capture returned null bitmap",
                    additionalDetails = mapOf(
                        "is_auto" to isAuto,
                        "side" to side.name.lowercase(),
                        "recovery_action" to "restart_camera"
                    )
                )
                detectionManager.reset()
                cameraRestartKey++
            }
        }
    }

    // Set auto-capture callback - bridge from detection to capture
    LaunchedEffect(cameraManager) {
        // Keyed on cameraManager because triggerCapture captures the manager from the composition
        // that defined it. Re-registering after each switch makes auto-capture use the current
        // manager.
        detectionManager.onAutoCapture = {
            triggerCapture(true)
        }
    }

    // Set up frame handler ONLY after camera preview is ready and frames are flowing
    LaunchedEffect(isCameraReady) {
        // Nothing is wired until the first frame arrives. The effect reruns when readiness
        // changes, for example after a remount.
        if (!isCameraReady) return@LaunchedEffect

        // A child of this effect's coroutine, so collection stops when isCameraReady changes. The
        // checks keep the button hidden while a capture is running or a frozen image is shown.
        launch {
            detectionManager.manualCaptureAvailable.collect { available ->
                if (available && !isCapturing && capturedImage == null) {
                    showManualButton = true
                }
            }
        }

        // The handler is installed before processing is turned on, so no frame arrives without a
        // handler. triggerCapture turns processing off again as its first camera action.
        cameraManager.frameHandler = FrameProcessor(detectionManager, videoRecorder)
        cameraManager.isFrameProcessingEnabled = true

        // Recording starts in the screen scope instead of the effect scope, so an effect restart
        // does not cancel it. Readiness and capture state are checked again when the coroutine
        // runs.
        scope.launch {
            if (isCameraReady && !isCapturing) {
                videoRecorder.start()
            }
        }

        // initialize comes after the handler is wired, and isAutoDetectionEnabled is read only
        // after initialize, so the mode chosen below matches what initialization decided.
        detectionManager.initialize(context)

        if (detectionManager.isAutoDetectionEnabled) {
            if (SdkLogger.isEnabled()) {
                Log.i("DiditSDK", "[DocumentCaptureScreen] Auto-detection enabled")
            }
        } else {
            // In manual mode the capture button is shown at once, and video recording still runs
            // because the recorder was started above.
            if (!isCapturing && capturedImage == null) {
                showManualButton = true
            }
            if (SdkLogger.isEnabled()) {
                Log.i("DiditSDK", "[DocumentCaptureScreen] Manual capture mode (video recording active)")
            }
            // A failure reason is logged only in manual mode, along with the OS API level.
            detectionManager.autoDetectionFailureReason?.let { reason ->
                EventService.cameraErrorLog(
                    error = "WORKER_SERVICE_ERROR",
                    step = eventStep,
                    component = SessionEventComponent.DOCUMENT_CAMERA,
                    errorDetails = reason,
                    additionalDetails = mapOf("api_level" to Build.VERSION.SDK_INT)
                )
            }
        }
    }

    // Watchdog: each change of the restart key, including the first composition with key 0, starts
    // a 3 s timer. If no first frame has arrived and fewer than 3 attempts have run, it stops the
    // session, waits 300 ms and bumps the key. That remounts the preview and starts this effect
    // again. Attempts go 1, 2, 3; the third logs CAMERA_TIMEOUT and still restarts, and at 3 the
    // watchdog stops.
    LaunchedEffect(cameraRestartKey) {
        delay(3000)

        if (!isCameraReady && cameraRecoveryAttempts < 3) {
            cameraRecoveryAttempts += 1
            if (SdkLogger.isEnabled()) {
                Log.w("DiditSDK", "[DocumentCaptureScreen] Camera recovery attempt $cameraRecoveryAttempts/3")
            }
            if (cameraRecoveryAttempts == 3) {
                EventService.cameraErrorLog(
                    error = "CAMERA_TIMEOUT",
                    step = eventStep,
                    component = SessionEventComponent.DOCUMENT_CAMERA,
                    errorDetails = "Camera preview did not receive first frame before timeout",
                    additionalDetails = mapOf(
                        "recovery_attempt" to cameraRecoveryAttempts,
                        "max_recovery_attempts" to 3,
                        "side" to side.name.lowercase()
                    )
                )
            }
            // The session is stopped before the remount. The 300 ms pause spaces out the stop and
            // the new preview.
            cameraManager.stopSession()
            delay(300)
            cameraRestartKey++
        }
    }

    // Each camera manager is cleaned when it is replaced or the screen leaves
    DisposableEffect(cameraManager) {
        // Keyed on the manager instance, so the old manager is cleaned up when a camera switch
        // replaces it, and the current one when the screen leaves.
        onDispose {
            cameraManager.cleanup()
        }
    }

    // Cleanup on dispose
    DisposableEffect(Unit) {
        // The recorder and detection manager are shared across camera switches, so they are
        // cleaned up only when the whole screen leaves.
        onDispose {
            videoRecorder.cleanup()
            detectionManager.cleanup()
        }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {
        // The preview needs both a granted permission and a finished front-capture attempt. With
        // permission granted but the selfie attempt still running, no branch matches and only the
        // black background shows.
        if (hasPermission && frontCaptureAttempted) {
            // Changing cameraRestartKey throws away and rebuilds the CameraPreview subtree. The
            // retry, error, watchdog and camera-switch paths all use this to restart the camera.
            key(cameraRestartKey) {
                // Preview errors are only logged here. Recovery comes from the watchdog above,
                // which notices the missing first frame.
                CameraPreview(
                    cameraManager = cameraManager,
                    modifier = Modifier.fillMaxSize(),
                    onError = { e ->
                        EventService.cameraErrorLog(
                            error = "UNEXPECTED_CAMERA_ERROR",
                            step = eventStep,
                            component = SessionEventComponent.DOCUMENT_CAMERA,
                            errorDetails = e.message ?: e.javaClass.simpleName,
                            additionalDetails = mapOf(
                                "exception_class" to e.javaClass.name,
                                "source" to "CameraManager.setupAndStartSession",
                                "side" to side.name.lowercase()
                            )
                        )
                    }
                )
            }

            ZoomSnapshotOverlay(zoomController.zoomSnapshot)

            // Show captured image as background during crop (frozen frame effect)
            capturedImage?.let { bitmap ->
                val displayBitmap = remember(bitmap) {
                    // The display copy is resized once per captured bitmap, because remember is
                    // keyed on it. The full-resolution bitmap is kept for cropping and upload.
                    ImageProcessor.resizeForDisplay(bitmap).asImageBitmap()
                }
                Image(
                    bitmap = displayBitmap,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }

            // Guide overlay (hidden while an upload status is shown)
            if (isUploadIdle) {
                // The overlay reports the on-screen guide frame and its own pixel size to the
                // detection manager. triggerCapture snapshots these values to crop the photo.
                DocumentGuideOverlay(
                    isPassport = isPassport,
                    isBackSide = side == DocumentCaptureSide.BACK,
                    isCameraReady = isCameraReady,
                    detectionState = detectionState,
                    closenessScore = closenessScore,
                    isScanning = isScanning,
                    hasProximityFeedback = currentInstruction == InstructionMessage.MOVE_CLOSER ||
                        currentInstruction == InstructionMessage.MOVE_AWAY,
                    autoDetectionEnabled = detectionManager.isAutoDetectionEnabled,
                    onGuideFrameChange = { frame ->
                        detectionManager.guideFrame = frame
                    },
                    modifier = Modifier
                        .fillMaxSize()
                        .onSizeChanged { size ->
                            detectionManager.viewWidth = size.width.toFloat()
                            detectionManager.viewHeight = size.height.toFloat()
                        }
                )
            }

            // UI Overlay
            if (isUploadIdle) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .statusBarsPadding()
                ) {
                    // Sandbox banner at the top
                    SandboxBanner()

                    // Header
                    TopBar(
                        side = side,
                        selectedCountry = selectedCountry,
                        selectedDocumentType = selectedDocumentType,
                        onBack = onBack
                    )

                    // The weighted spacer pushes the controls to the bottom, leaving the middle
                    // open over the guide frame.
                    Spacer(modifier = Modifier.weight(1f))

                    // Bottom controls
                    val instructionText = if (detectionManager.isAutoDetectionEnabled) {
                        // With auto-detection, the live detector instruction is shown; in manual
                        // mode, the fixed instruction for the side.
                        stringResource(currentInstruction.stringResId)
                    } else {
                        stringResource(side.instructionResId)
                    }

                    // isCameraReady is passed as false during a capture, which dims and disables
                    // the capture button and zoom until the photo callback clears isCapturing.
                    BottomControls(
                        side = side,
                        isFlashEnabled = isFlashEnabled,
                        showTorchButton = hasFlashUnit,
                        isCameraReady = isCameraReady && !isCapturing,
                        showCaptureButton = showManualButton,
                        instructionText = instructionText,
                        zoomLevels = zoomController.zoomLevels,
                        activeZoomLevel = zoomController.activeZoomLevel,
                        isZoomVisible = capturedImage == null,
                        onZoomLevelChange = zoomController::setZoomLevel,
                        cameraOptions = cameraOptions,
                        selectedCamera = selectedCamera,
                        onSwitchCamera = { newCamera ->
                            if (selectedCamera?.id != newCamera.id) {
                                // A switch stops the session and cleans up the recorder and
                                // detection first, then resets the capture state and attempt
                                // count. Setting selectedCamera builds a new manager and disposes
                                // the old one, and the key bump remounts the preview for it.
                                cameraManager.stopSession()
                                videoRecorder.cleanup()
                                detectionManager.cleanup()
                                capturedImage = null
                                cameraRecoveryAttempts = 0
                                isCapturing = false
                                showManualButton = false
                                selectedCamera = newCamera
                                cameraRestartKey++
                            }
                        },
                        showCameraSwitchButton = sdkConfig.showDocumentCameraSwitchButton,
                        onCapture = { triggerCapture(false) },
                        onToggleTorch = { cameraManager.toggleTorch() },
                        modifier = Modifier.navigationBarsPadding()
                    )
                }
            }

            // The status sheet is always composed and shows content based on uploadStatus. Retry
            // clears the frozen frame and remounts the camera on this screen. The other three
            // callbacks reset the upload state and hand navigation to the caller.
            DocumentUploadStatusSheet(
                state = uploadStatus,
                side = side.statusSheetSide,
                onRetry = {
                    uploadManager.reset()
                    capturedImage = null
                    detectionManager.reset()
                    cameraRestartKey++
                },
                onScanBack = {
                    uploadManager.reset()
                    capturedImage = null
                    onConfirmed()
                },
                onComplete = { response ->
                    uploadManager.reset()
                    capturedImage = null
                    onComplete(response)
                },
                onAdvanced = { nextStep ->
                    uploadManager.reset()
                    capturedImage = null
                    onNextStep(nextStep)
                }
            )
        } else if (permissionRequested && !hasPermission) {
            // Reached only after a request came back denied. "Try again" forces camera back into
            // the request, and the settings button opens this app's system details page.
            PermissionDeniedView(
                onRequestPermission = {
                    launchNeededPermissions(includeCamera = true)
                },
                onOpenSettings = {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        // A package: URI for this app makes the settings screen open on its own
                        // details page.
                        data = Uri.fromParts("package", context.packageName, null)
                    }
                    context.startActivity(intent)
                },
                onBack = onBack
            )
        } else if (!hasPermission) {
            // Shown before the first permission result while the camera is not granted.
            PermissionLoadingView()
        }
    }
}

/**
 * Header with the back button, the side's title, the document badge and the camera instructions.
 * The title sits between two equal weighted spacers.
 */
@Composable
private fun TopBar(
    side: DocumentCaptureSide,
    selectedCountry: Country?,
    selectedDocumentType: DocumentType?,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = DiditDimensions.spacingLG)
            .padding(top = DiditDimensions.spacingMD),
        verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Back button
            IconButton(
                onClick = onBack,
                modifier = Modifier.size(44.dp)
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_back),
                    contentDescription = null,
                    tint = Color.White
                )
            }

            Spacer(modifier = Modifier.weight(1f))

            // Title
            Text(
                text = stringResource(side.titleResId),
                style = DiditTypography.headline,
                color = Color.White
            )

            Spacer(modifier = Modifier.weight(1f))

            // This fixed spacer matches the 44 dp back button, so the title stays centred on the
            // row and is not pushed right.
            Spacer(modifier = Modifier.width(44.dp))
        }

        // Document info badge
        DocumentInfoBadge(
            selectedCountry = selectedCountry,
            selectedDocumentType = selectedDocumentType,
            countryCode = selectedCountry?.code
        )

        // The instructions section sits below the badge, inside the same spacedBy column.
        CameraInstructionsSection()
    }
}

/**
 * Stateless bottom controls except for the camera menu flag. Every action goes back to the screen
 * through callbacks, and the screen owns all camera and capture state.
 */
@Composable
private fun BottomControls(
    side: DocumentCaptureSide,
    isFlashEnabled: Boolean,
    showTorchButton: Boolean,
    isCameraReady: Boolean,
    showCaptureButton: Boolean,
    instructionText: String,
    onCapture: () -> Unit,
    onToggleTorch: () -> Unit,
    zoomLevels: List<Double>,
    activeZoomLevel: Double?,
    isZoomVisible: Boolean,
    onZoomLevelChange: (Double) -> Unit,
    cameraOptions: List<CameraOption>,
    selectedCamera: CameraOption?,
    onSwitchCamera: (CameraOption) -> Unit,
    showCameraSwitchButton: Boolean,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = DiditDimensions.spacingLG)
            .padding(bottom = DiditDimensions.spacingMD),
        verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingLG),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Instructions
        Text(
            text = instructionText,
            style = DiditTypography.body,
            color = Color.White,
            modifier = Modifier
                .clip(RoundedCornerShape(DiditDimensions.radiusLarge))
                .background(Color.Black.copy(alpha = 0.1f))
                .padding(
                    horizontal = DiditDimensions.spacingLG,
                    vertical = DiditDimensions.spacingSM
                ),
            textAlign = TextAlign.Center
        )

        // isCameraReady here is the screen's ready-and-not-capturing value, and isZoomVisible is
        // false once a frozen image is shown.
        CameraZoomControl(
            zoomLevels,
            activeZoomLevel,
            isCameraReady,
            isZoomVisible,
            onZoomLevelChange,
            Modifier.cameraZoomPillSpacing()
        )

        // The menu open state is local. Choosing an option closes the menu before onSwitchCamera
        // runs.
        var showCameraMenu by remember { mutableStateOf(false) }

        // Camera controls
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Left: camera selector dropdown
            Box(
                modifier = Modifier.size(44.dp),
                contentAlignment = Alignment.Center
            ) {
                // The switcher shows only when the configuration allows it and more than one
                // camera was found. Otherwise the 44 dp box stays empty to keep the row layout.
                if (showCameraSwitchButton && cameraOptions.size > 1) {
                    IconButton(
                        onClick = { showCameraMenu = true },
                        modifier = Modifier.size(44.dp)
                    ) {
                        Icon(
                            imageVector = Icons.Default.Cameraswitch,
                            contentDescription = null,
                            tint = Color.White
                        )
                    }
                    DropdownMenu(
                        expanded = showCameraMenu,
                        onDismissRequest = { showCameraMenu = false }
                    ) {
                        cameraOptions.forEach { option ->
                            DropdownMenuItem(
                                text = {
                                    Text(
                                        text = option.name,
                                        fontWeight = if (option.id == selectedCamera?.id) {
                                            // The current camera is marked in bold by matching
                                            // option ids with the selected option.
                                            FontWeight.Bold
                                        } else {
                                            FontWeight.Normal
                                        }
                                    )
                                },
                                onClick = {
                                    showCameraMenu = false
                                    onSwitchCamera(option)
                                }
                            )
                        }
                    }
                }
            }

            // This spacer and the one after the capture slot share the free space equally, keeping
            // the capture button centred between the 44 dp side slots.
            Spacer(modifier = Modifier.weight(1f))

            // Center: Capture button or empty space when auto-detecting
            if (showCaptureButton) {
                // The 72 dp white circle is half-transparent and not clickable while the camera is
                // not ready or a capture is in flight.
                Box(
                    modifier = Modifier
                        .size(72.dp)
                        .clip(CircleShape)
                        .background(
                            if (isCameraReady) Color.White else Color.White.copy(alpha = 0.5f)
                        )
                        .clickable(
                            enabled = isCameraReady,
                            onClick = onCapture
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_viewfinder),
                        contentDescription = null,
                        modifier = Modifier.size(31.dp),
                        tint = Color.Black
                    )
                }
            } else {
                // Show nothing when auto-detecting (hidden capture button)
                Spacer(modifier = Modifier.size(72.dp))
            }

            Spacer(modifier = Modifier.weight(1f))

            // Right: Torch toggle (hidden when camera doesn't have a flash unit)
            if (showTorchButton) {
                // The icon and yellow tint follow the manager's flash flow, so they show the state
                // the manager reports and not just the last tap.
                IconButton(
                    onClick = onToggleTorch,
                    modifier = Modifier.size(44.dp)
                ) {
                    Icon(
                        painter = painterResource(
                            if (isFlashEnabled) R.drawable.ic_bolt_fill
                            else R.drawable.ic_bolt_slash
                        ),
                        contentDescription = null,
                        modifier = Modifier.size(23.dp),
                        tint = if (isFlashEnabled) Color.Yellow else Color.White
                    )
                }
            } else {
                // The placeholder keeps the capture button centred on devices whose camera has no
                // flash unit.
                Spacer(modifier = Modifier.size(44.dp))
            }
        }
    }
}

/**
 * Small badge with the country flag and the document type label. It draws nothing when both are
 * null, and either part can show alone.
 */
@Composable
private fun DocumentInfoBadge(
    selectedCountry: Country?,
    selectedDocumentType: DocumentType?,
    countryCode: String? = null,
    modifier: Modifier = Modifier
) {
    if (selectedCountry == null && selectedDocumentType == null) return
    val context = LocalContext.current

    Row(
        modifier = modifier
            .clip(RoundedCornerShape(ThemeManager.radiusButton))
            .background(Color.Black.copy(alpha = 0.1f))
            .padding(
                horizontal = DiditDimensions.spacingMD,
                vertical = DiditDimensions.spacingSM
            ),
        horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Flag
        selectedCountry?.let {
            RemoteFlagView(
                countryCode = it.code,
                modifier = Modifier.size(20.dp)
            )
        }

        // Document type (prefer country-specific translation when available)
        selectedDocumentType?.let {
            // The country-specific name is used only when a country code exists and displayName
            // for that country differs from the generic displayName. Otherwise the generic string
            // resource is used.
            val typeKey = countryCode?.uppercase()?.let { code -> "${code}_${it.name}" }
            val typeLabel = if (typeKey != null && it.displayName(countryCode, context) != it.displayName) {
                it.displayName(countryCode, context)
            } else {
                stringResource(it.stringResId)
            }
            Text(
                text = typeLabel,
                style = DiditTypography.body,
                color = Color.White
            )
        }
    }
}

/**
 * Full-screen view shown after camera permission is denied. Its three actions open the app's
 * settings, request permissions again, or go back.
 */
@Composable
private fun PermissionDeniedView(
    onRequestPermission: () -> Unit,
    onOpenSettings: () -> Unit,
    onBack: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(DiditDimensions.spacingXL),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Camera icon
        Box(
            modifier = Modifier
                .size(80.dp)
                .clip(CircleShape)
                .background(Color.Red.copy(alpha = 0.15f)),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Default.CameraAlt,
                contentDescription = null,
                modifier = Modifier.size(40.dp),
                tint = Color.Red
            )
        }

        Spacer(modifier = Modifier.height(DiditDimensions.spacingLG))

        Text(
            text = stringResource(R.string.camera_permission_required),
            style = DiditTypography.headline,
            color = Color.White,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(DiditDimensions.spacingMD))

        Text(
            text = stringResource(R.string.camera_permission_denied),
            style = DiditTypography.body,
            color = Color.White.copy(alpha = 0.7f),
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(DiditDimensions.spacingXL))

        PrimaryButton(
            text = stringResource(R.string.open_settings),
            onClick = onOpenSettings
        )

        Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))

        SecondaryButton(
            text = stringResource(R.string.common_try_again),
            onClick = onRequestPermission
        )

        Spacer(modifier = Modifier.height(DiditDimensions.spacingMD))

        Text(
            text = stringResource(R.string.common_go_back),
            style = DiditTypography.body,
            color = Color.White.copy(alpha = 0.7f),
            modifier = Modifier
                .clickable(onClick = onBack)
                .padding(DiditDimensions.spacingMD)
        )
    }
}

/**
 * Placeholder while the first permission result is pending, showing a spinner in the theme's
 * button colour and the permission-required text.
 */
@Composable
private fun PermissionLoadingView() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(DiditDimensions.spacingXL),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(48.dp),
            color = ThemeManager.button1,
            strokeWidth = 3.dp
        )
        Spacer(modifier = Modifier.height(DiditDimensions.spacingLG))
        Text(
            text = stringResource(R.string.camera_permission_required),
            style = DiditTypography.body,
            color = Color.White.copy(alpha = 0.7f),
            textAlign = TextAlign.Center
        )
    }
}
