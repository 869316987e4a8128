package me.didit.sdk.features.document.camera

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.camera2.CameraCharacteristics
import androidx.camera.camera2.interop.Camera2CameraInfo
import androidx.camera.camera2.interop.Camera2Interop
import androidx.camera.core.Camera
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.ZoomState
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import me.didit.sdk.core.utils.SdkLogger
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Camera manager using CameraX
 * Handles camera setup, preview, and photo capture
 */
internal class CameraManager(
    private val context: Context,
    private val cameraSelector: CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA,
    val isFrontCamera: Boolean = cameraSelector == CameraSelector.DEFAULT_FRONT_CAMERA,
    /** Optional physical camera id (logical multi-camera) for Camera2Interop. */
    private val physicalCameraId: String? = null,
    /**
     * When true, forces the front-camera preview to show images un-mirrored (normal orientation).
     */
    private val unmirrorFrontPreview: Boolean = false
) {
    private var cameraProvider: ProcessCameraProvider? = null
    private var preview: Preview? = null
    private var imageCapture: ImageCapture? = null
    private var camera: Camera? = null
    private var imageAnalysis: ImageAnalysis? = null
    /**
     * One thread runs both the analyzer and capture callbacks, so they never run concurrently.
     */
    private val cameraExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    private val _isFlashEnabled = MutableStateFlow(false)
    val isFlashEnabled: StateFlow<Boolean> = _isFlashEnabled.asStateFlow()

    private val _hasFlashUnit = MutableStateFlow(false)
    val hasFlashUnit: StateFlow<Boolean> = _hasFlashUnit.asStateFlow()

    private val _isInitialized = MutableStateFlow(false)
    val isInitialized: StateFlow<Boolean> = _isInitialized.asStateFlow()

    /** True once the first preview frame has been rendered. */
    internal val _isFirstFrameReceived = MutableStateFlow(false)
    val isFirstFrameReceived: StateFlow<Boolean> = _isFirstFrameReceived.asStateFlow()

    /** Observable zoom state (zoomRatio + range), null until the camera reports it. */
    internal val _zoomState = MutableStateFlow<ZoomState?>(null)
    val zoomState: StateFlow<ZoomState?> = _zoomState.asStateFlow()
    /** The PreviewView the session is currently attached to (used to mirror front preview). */
    private var attachedPreviewView: PreviewView? = null

    /** Callback for real-time frame processing */
    var frameHandler: ((Bitmap, Long, Float, Float, Int) -> Unit)? = null

    /** Whether to enable real-time frame analysis */
    var isFrameProcessingEnabled: Boolean = false

    /** Applies the selected physical camera id to a Camera2-interop builder when supported. */
    private fun <T> applyPhysicalCameraId(builder: T) {
        // Below API 28, or without an id, the builder is left unchanged and the default camera
        // stream is used.
        if (physicalCameraId == null || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P) return
        when (builder) {
            is Preview.Builder -> Camera2Interop.Extender(builder).setPhysicalCameraId(physicalCameraId)
            is ImageCapture.Builder -> Camera2Interop.Extender(builder).setPhysicalCameraId(physicalCameraId)
            is ImageAnalysis.Builder -> Camera2Interop.Extender(builder).setPhysicalCameraId(physicalCameraId)
        }
    }

    private fun imageProxyToBitmap(image: ImageProxy): Bitmap? {
        return try {
            val buffer = image.planes[0].buffer
            val bytes = ByteArray(buffer.remaining())
            buffer.get(bytes)
            // Plane 0 holds encoded bytes from ImageCapture. Any failure, including an undecodable
            // buffer, returns null.
            val raw = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            // Rotate the frame upright so it matches the preview orientation.
            val rotation = image.imageInfo.rotationDegrees
            val matrix = Matrix()
            if (rotation != 0) matrix.postRotate(rotation.toFloat())
            if (!matrix.isIdentity) {
                // Filtering smooths the rotated full-resolution capture.
                Bitmap.createBitmap(raw, 0, 0, raw.width, raw.height, matrix, true)
            } else {
                raw
            }
        } catch (e: Exception) {
            SdkLogger.error { "[CameraManager] Failed to convert image: ${e.message}" }
            null
        }
    }

    /**
     * Map the image's [cropRect] into the coordinate space of the bitmap produced
     * by [imageProxyToBitmap] (which rotates the raw frame by `rotationDegrees`). Without this
     * the crop is computed on the unrotated buffer while the bitmap is upright.
     * Returns a Rect in the rotated bitmap's coordinate space, or null for an empty crop or size.
     */
    private fun rotateCropRect(
        cropRect: android.graphics.Rect,
        rotationDegrees: Int,
        width: Int,
        height: Int,
    ): android.graphics.Rect? {
        // Returns null for an empty crop or a non-positive size, so callers must handle a missing
        // crop even on a successful capture.
        if (cropRect.isEmpty || width <= 0 || height <= 0) return null
        val m = android.graphics.Matrix()
        m.postRotate(rotationDegrees.toFloat())
        // Map the full image bounds through the rotation to find the rotated-space offset, then
        // shift the transformed crop so it is relative to the rotated bitmap's origin.
        val imageBounds = android.graphics.RectF(0f, 0f, width.toFloat(), height.toFloat())
        m.mapRect(imageBounds)
        val rotatedCrop = android.graphics.RectF(cropRect)
        m.mapRect(rotatedCrop)
        // Worked example: a 4000x3000 image rotated 90 maps its bounds to left -3000, top 0, so
        // crop (100,200,1100,700) becomes (-700,100,-200,1100) and, after the offset,
        // (2300,100,2800,1100) in the 3000x4000 upright bitmap.
        rotatedCrop.offset(-imageBounds.left, -imageBounds.top)
        val out = android.graphics.Rect()
        rotatedCrop.round(out)
        return out
    }

    /**
     * Setup CameraX and start preview
     */
    fun setupAndStartSession(
        lifecycleOwner: LifecycleOwner,
        previewView: PreviewView,
        onError: (Exception) -> Unit = {}
    ) {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(context)

        // The listener runs on the main thread, as binding to a lifecycle requires.
        cameraProviderFuture.addListener({
            try {
                cameraProvider = cameraProviderFuture.get()

                // Preview use case
                val previewBuilder = Preview.Builder()
                applyPhysicalCameraId(previewBuilder)
                val previewUseCase = previewBuilder
                    .build()
                    .also {
                        it.setSurfaceProvider(previewView.surfaceProvider)
                    }
                preview = previewUseCase

                // Image capture use case
                val captureBuilder = ImageCapture.Builder()
                    .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                applyPhysicalCameraId(captureBuilder)
                imageCapture = captureBuilder.build()

                // Image analysis use case for real-time frame processing
                val analysisBuilder = ImageAnalysis.Builder()
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_RGBA_8888)
                applyPhysicalCameraId(analysisBuilder)
                val imageAnalyzer = analysisBuilder
                    .build()
                    .also { analysis ->
                        analysis.setAnalyzer(cameraExecutor) { imageProxy ->
                            if (isFrameProcessingEnabled && frameHandler != null) {
                                try {
                                    val bitmap = Bitmap.createBitmap(
                                        imageProxy.width, imageProxy.height,
                                        Bitmap.Config.ARGB_8888
                                    )
                                    imageProxy.use {
                                        bitmap.copyPixelsFromBuffer(imageProxy.planes[0].buffer)
                                    }
                                    // Un-rotate / mirror so detections are upright.
                                    val rotation = imageProxy.imageInfo.rotationDegrees
                                    val matrix = android.graphics.Matrix()
                                    if (rotation != 0) matrix.postRotate(rotation.toFloat())
                                    // The scale is applied after the rotation, so the flip is
                                    // horizontal in the upright frame. Front frames are mirrored
                                    // exactly when the preview is not flipped by scaleX.
                                    if (isFrontCamera && !unmirrorFrontPreview) matrix.postScale(-1f, 1f)
                                    val orientedBitmap = if (!matrix.isIdentity) {
                                        // No filtering here, which keeps per-frame cost down.
                                        Bitmap.createBitmap(
                                            bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false
                                        )
                                    } else bitmap

                                    val width = orientedBitmap.width.toFloat()
                                    val height = orientedBitmap.height.toFloat()
                                    // This is uptime at conversion, not the sensor timestamp of
                                    // the frame.
                                    val timestamp = android.os.SystemClock.uptimeMillis()
                                    // Oriented bitmap is already upright — pass 0 rotation.
                                    frameHandler?.invoke(orientedBitmap, timestamp, width, height, 0)
                                } catch (_: Exception) {
                                    // Silently skip failed frame conversions
                                }
                            }
                            // Every frame is closed here, even when processing is off or
                            // conversion fails. With STRATEGY_KEEP_ONLY_LATEST no new frame
                            // arrives until the current one is closed.
                            imageProxy.close()
                        }
                    }
                imageAnalysis = imageAnalyzer

                // Clears any earlier binding on the shared provider first, so calling setup again
                // replaces the use cases instead of adding to them.
                cameraProvider?.unbindAll()

                // Bind via a UseCaseGroup carrying the PreviewView's ViewPort so the captured
                // frames are cropped/scaled to the preview's visible region.
                val viewPort = previewView.viewPort
                // Without a ViewPort the use cases are bound on their own, and the capture
                // cropRect is not tied to the preview's visible region.
                camera = if (viewPort != null) {
                    val group = androidx.camera.core.UseCaseGroup.Builder()
                        .setViewPort(viewPort)
                        .addUseCase(previewUseCase)
                        .addUseCase(imageCapture!!)
                        .addUseCase(imageAnalyzer)
                        .build()
                    // If no camera matches the selector, binding throws, and the error goes to
                    // onError below.
                    cameraProvider?.bindToLifecycle(lifecycleOwner, cameraSelector, group)
                } else {
                    cameraProvider?.bindToLifecycle(
                        lifecycleOwner,
                        cameraSelector,
                        previewUseCase,
                        imageCapture!!,
                        imageAnalyzer
                    )
                }

                // Check if flash is available
                val hasFlash = camera?.cameraInfo?.hasFlashUnit() == true
                _hasFlashUnit.value = hasFlash

                _isInitialized.value = true

                // Flip a front-camera preview horizontally when the un-mirrored preview is requested.
                previewView.scaleX = if (isFrontCamera && unmirrorFrontPreview) -1f else 1f
                attachedPreviewView = previewView

                // Observe zoom state.
                camera?.cameraInfo?.zoomState?.observe(lifecycleOwner) { _zoomState.value = it }

                // Observe the first rendered preview frame.
                previewView.previewStreamState.observe(lifecycleOwner) { state ->
                    if (state == PreviewView.StreamState.STREAMING && !_isFirstFrameReceived.value) {
                        _isFirstFrameReceived.value = true
                        SdkLogger.debug { "[CameraManager] First preview frame received" }
                    }
                }

                SdkLogger.info { "[CameraManager] Camera initialized successfully" }
            } catch (e: Exception) {
                SdkLogger.error { "[CameraManager] Failed to initialize camera: ${e.message}" }
                onError(e)
            }
        }, ContextCompat.getMainExecutor(context))
    }

    /**
     * Stop the camera session and release CameraX binding.
     */
    fun stopSession() {
        try {
            cameraProvider?.unbindAll()
            // Flags are reset so observers see the session as not started. A later setup sets them
            // again.
            _isInitialized.value = false
            _isFirstFrameReceived.value = false
            _isFlashEnabled.value = false
            _zoomState.value = null
            attachedPreviewView = null
            SdkLogger.info { "[CameraManager] Camera session stopped" }
        } catch (e: Exception) {
            SdkLogger.error { "[CameraManager] Error stopping camera: ${e.message}" }
        }
    }

    /**
     * Toggle the torch/flashlight.
     */
    fun toggleTorch() {
        // This is a no-op before binding or on a camera without a flash unit.
        val cam = camera ?: return
        if (!cam.cameraInfo.hasFlashUnit()) return

        val newState = !_isFlashEnabled.value
        cam.cameraControl.enableTorch(newState)
        // The flag is set before enableTorch completes, and a failed request is not reflected in
        // it.
        _isFlashEnabled.value = newState
        SdkLogger.debug { "[CameraManager] Torch ${if (newState) "enabled" else "disabled"}" }
    }

    /**
     * Set the camera zoom ratio and invoke [onComplete] once the request has completed.
     */
    fun setZoomRatio(ratio: Float, onComplete: () -> Unit) {
        // onComplete runs exactly once: at once when no camera is bound, otherwise on the main
        // thread after the request succeeds or fails.
        val cam = camera
        if (cam == null) {
            onComplete()
            return
        }
        val future = cam.cameraControl.setZoomRatio(ratio)
        future.addListener({
            try {
                // A rejected ratio, such as one outside the reported zoom range, surfaces here and
                // is only logged.
                future.get()
            } catch (e: Exception) {
                SdkLogger.warning { "[CameraManager] failed to apply zoom ratio: ${e.message}" }
            }
            onComplete()
        }, ContextCompat.getMainExecutor(context))
    }

    /**
     * Snapshot of the live preview. Grabs the rendered PreviewView bitmap and flips it
     * horizontally when the preview itself is flipped, so it looks like the preview.
     */
    fun capturePreviewBitmap(): Bitmap? {
        val pv = attachedPreviewView ?: return null
        // A null bitmap comes back when the preview has nothing rendered yet.
        val shot = pv.bitmap ?: return null
        // A flipped preview (scaleX < 0) is not reflected in `pv.bitmap`, so flip it here
        // to match what the user saw on screen.
        if (pv.scaleX < 0f) {
            val m = android.graphics.Matrix().apply { postScale(-1f, 1f) }
            return Bitmap.createBitmap(shot, 0, 0, shot.width, shot.height, m, false)
        }
        return shot
    }

    /**
     * Capture a photo from the camera. The crop rect (in the oriented bitmap's coordinate space)
     * is derived from the captured image's own crop rect (set via the bound UseCaseGroup's ViewPort).
     */
    fun capturePhoto(onCaptured: (Bitmap?, android.graphics.Rect?) -> Unit) {
        val imageCaptureInstance = imageCapture
        if (imageCaptureInstance == null) {
            SdkLogger.error { "[CameraManager] ImageCapture not initialized" }
            onCaptured(null, null)
            return
        }

        imageCaptureInstance.takePicture(
            cameraExecutor,
            object : ImageCapture.OnImageCapturedCallback() {
                override fun onCaptureSuccess(image: ImageProxy) {
                    val bitmap = imageProxyToBitmap(image)
                    // The captured image's cropRect is in the unrotated image's coordinates,
                    // whereas `imageProxyToBitmap` returns a bitmap rotated by rotationDegrees.
                    // Transform the crop into the rotated bitmap's space.
                    val sensorCrop = image.cropRect
                    val rotation = image.imageInfo.rotationDegrees
                    val cropRect = rotateCropRect(sensorCrop, rotation, image.width, image.height)
                    // The image is closed only after cropRect, rotation and size have been read.
                    // The bitmap holds its own decoded pixels, so it outlives the proxy.
                    image.close()
                    // Dispatch callback on main thread for UI updates
                    ContextCompat.getMainExecutor(context).execute {
                        onCaptured(bitmap, cropRect)
                    }
                }

                override fun onError(exception: ImageCaptureException) {
                    SdkLogger.error { "[CameraManager] Photo capture failed: ${exception.message}" }
                    ContextCompat.getMainExecutor(context).execute {
                        onCaptured(null, null)
                    }
                }
            }
        )
    }

    /**
     * Cleanup resources
     */
    fun cleanup() {
        stopSession()
        // The executor is not recreated, so this instance cannot run another analysis or capture
        // afterwards.
        cameraExecutor.shutdown()
    }

    companion object {
        /** Maps CameraX camera infos to lens/name/selector options. Shared by [availableCameraOptions]. */
        internal fun buildCameraOptions(
            context: Context,
            cameraInfos: List<CameraInfo>,
        ): List<CameraOption> {
            val systemManager = context.getSystemService(Context.CAMERA_SERVICE) as android.hardware.camera2.CameraManager
            // Cameras are numbered per facing in cameraIdList order. Only listed cameras are
            // counted, giving e.g. "Back camera 1", "Front camera 1", "Back camera 2".
            var frontCount = 0
            var backCount = 0
            return systemManager.cameraIdList.mapNotNull { cameraId ->
                try {
                    val characteristics = systemManager.getCameraCharacteristics(cameraId)
                    val isFront = characteristics.get(CameraCharacteristics.LENS_FACING) ==
                        CameraCharacteristics.LENS_FACING_FRONT
                    val selector = CameraSelector.Builder()
                        .addCameraFilter { infos -> infos.filter { Camera2CameraInfo.from(it).cameraId == cameraId } }
                        .build()
                    // Only list cameras CameraX can actually enumerate.
                    val present = cameraInfos.any { Camera2CameraInfo.from(it).cameraId == cameraId }
                    if (!present) return@mapNotNull null
                    val name = if (isFront) "Front camera ${++frontCount}" else "Back camera ${++backCount}"
                    CameraOption(id = cameraId, name = name, selector = selector, isFront = isFront)
                } catch (e: Exception) {
                    SdkLogger.error { "[CameraManager] Failed to build camera option: ${e.message}" }
                    null
                }
            }
        }

        /** Returns the cameras available on this device (one option per logical camera). */
        suspend fun availableCameraOptions(context: Context): List<CameraOption> =
            suspendCancellableCoroutine { cont ->
                val providerFuture = ProcessCameraProvider.getInstance(context.applicationContext)
                providerFuture.addListener({
                    try {
                        // Any failure gives an empty list rather than an exception. A resume after
                        // cancellation is ignored by the continuation.
                        val provider = providerFuture.get()
                        cont.resume(buildCameraOptions(context, provider.availableCameraInfos))
                    } catch (e: Exception) {
                        SdkLogger.error { "[CameraManager] Failed to enumerate cameras: ${e.message}" }
                        cont.resume(emptyList())
                    }
                }, ContextCompat.getMainExecutor(context))
            }
        /**
         * This only checks the grant and never requests the permission.
         */
        fun isAuthorized(context: Context): Boolean {
            return ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        }
    }
}
