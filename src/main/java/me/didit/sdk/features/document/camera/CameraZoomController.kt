/*
 * Derives a short list of selectable zoom multipliers from the camera's reported zoom range and
 * applies a chosen multiplier as a zoom ratio. It covers each switch with a downscaled, blurred
 * still of the preview that fades in and out. setZoomLevel runs one transition at a time in a
 * fixed order: show the still, apply the ratio and wait for the camera's callback, resync the
 * levels, then schedule the hide. The levels, active level and snapshot are Compose state written
 * from the controller's coroutine scope. rememberCameraZoomController keeps one controller per
 * camera manager and resyncs it when first frames arrive and on each resume.
 */
package me.didit.sdk.features.document.camera

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.SystemClock
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import kotlin.coroutines.resume
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import me.didit.sdk.core.utils.SdkLogger

/**
 * Manages zoom level state and snapshot transitions.
 *
 * Zoom levels are expressed as user-facing multipliers relative to a baseline zoom ratio
 * (e.g. 2.0x = twice the baseline ratio). The baseline is the larger of the camera's minimum
 * zoom ratio and 1.0, captured when [syncFromCamera] runs; until then it is 1.0.
 */
internal class CameraZoomController(
    private val context: Context,
    private val cameraManager: CameraManager,
    private val scope: CoroutineScope,
) {
    companion object {
        private const val ZOOM_SNAPSHOT_BLUR_RADIUS = 25f
        private const val ZOOM_SNAPSHOT_DOWNSAMPLE_WIDTH = 640f
        private const val ZOOM_SNAPSHOT_FADE_MS = 200
        /**
         * Minimum time the still stays up, counted from when it was created; the hide step waits
         * out whatever part of this is left.
         */
        private const val ZOOM_SNAPSHOT_MIN_VISIBLE_MS = 320L
    }

    var zoomLevels by mutableStateOf<List<Double>>(emptyList())
        private set

    var activeZoomLevel by mutableStateOf<Double?>(null)
        private set

    /** Baseline zoom ratio captured during [syncFromCamera]. Multiplier 1.0 maps to this ratio. */
    private var baselineZoom = 1.0

    var zoomSnapshot by mutableStateOf<ZoomSnapshot?>(null)
        private set

    /**
     * While true, further setZoomLevel calls are dropped; the finally block clears it even if the
     * transition throws or is cancelled.
     */
    private var isZoomTransitionPending = false

    private var hideSnapshotJob: Job? = null
    private var snapshotShownAtMs = 0L

    fun setZoomLevel(zoomLevel: Double) {
        if (!cameraManager.isInitialized.value || isZoomTransitionPending) return
        isZoomTransitionPending = true
        // Multiplier times the baseline from the last successful sync, e.g. 2.0 with baseline 1.0
        // gives ratio 2.0f.
        val targetRatio = (zoomLevel * baselineZoom).toFloat()
        scope.launch {
            try {
                showZoomSnapshot()
                applyZoomRatio(targetRatio)
                syncFromCamera()
                hideZoomSnapshot()
            } finally {
                isZoomTransitionPending = false
            }
        }
    }

    private suspend fun applyZoomRatio(zoomRatio: Float) {
        // Suspends until the camera manager invokes its completion callback; the isActive check
        // makes a callback that arrives after cancellation a no-op.
        suspendCancellableCoroutine<Unit> { continuation ->
            cameraManager.setZoomRatio(zoomRatio) {
                if (continuation.isActive) {
                    continuation.resume(Unit)
                }
            }
        }
    }

    /**
     * With a 0.5–10 range the baseline is 1.0 and all three candidates fit; with a fixed 1.0–1.0
     * range only 1.0 fits, so the list is cleared and no level is active.
     */
    fun syncFromCamera() {
        val state = cameraManager.zoomState.value
        if (state == null) {
            zoomLevels = emptyList()
            activeZoomLevel = null
            return
        }
        val minZoom = state.minZoomRatio.toDouble()
        val maxZoom = state.maxZoomRatio.toDouble()
        val baseline = maxOf(minZoom, 1.0)

        val levels = ZOOM_MULTIPLIER_CANDIDATES.filter { multiplier ->
            val ratio = multiplier * baseline
            ratio >= minZoom - ZOOM_RANGE_TOLERANCE && ratio <= maxZoom + ZOOM_RANGE_TOLERANCE
        }

        if (levels.size < MIN_SELECTABLE_ZOOM_LEVELS) {
            zoomLevels = emptyList()
            activeZoomLevel = null
            return
        }

        // baselineZoom is only replaced on this path, so an early return keeps the previous
        // baseline.
        val currentRatio = state.zoomRatio.toDouble()
        baselineZoom = baseline
        zoomLevels = levels
        // Picks the level whose ratio is nearest the camera's current ratio, e.g. 1.8 selects 2.0
        // (distance 0.2) over 1.0 (distance 0.8).
        activeZoomLevel = levels.minByOrNull { kotlin.math.abs(it * baseline - currentRatio) }
    }

    private fun captureTransitionSnapshot(): Bitmap? {
        val source = cameraManager.capturePreviewBitmap() ?: return null
        if (source.width <= 0 || source.height <= 0) return null

        // A 1920x1080 preview scales by 640/1920 to 640x360; previews at most 640 wide are used as
        // is.
        val scaleDown = minOf(1f, ZOOM_SNAPSHOT_DOWNSAMPLE_WIDTH / source.width)
        val targetWidth = (source.width * scaleDown).roundToInt()
        val targetHeight = (source.height * scaleDown).roundToInt()
        val downsampledBitmap = if (scaleDown < 1f) {
            Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true)
        } else {
            source
        }

        return downsampledBitmap.preBlurWhereRenderEffectUnavailable()
    }

    private fun Bitmap.preBlurWhereRenderEffectUnavailable(): Bitmap {
        // From API level S the bitmap is returned unblurred; older versions blur it here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) return this

        return try {
            val renderScript = RenderScript.create(context)
            try {
                // The blur writes into a mutable ARGB_8888 copy, so the source bitmap is left
                // untouched; the RenderScript context is destroyed in finally on success and
                // failure alike.
                val outputBitmap = this.copy(Bitmap.Config.ARGB_8888, true)
                val inputAllocation = Allocation.createFromBitmap(renderScript, this)
                val outputAllocation = Allocation.createFromBitmap(renderScript, outputBitmap)
                val blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))
                blurScript.setRadius(ZOOM_SNAPSHOT_BLUR_RADIUS)
                blurScript.setInput(inputAllocation)
                blurScript.forEach(outputAllocation)
                outputAllocation.copyTo(outputBitmap)
                outputBitmap
            } finally {
                renderScript.destroy()
            }
        } catch (e: Exception) {
            if (SdkLogger.isEnabled()) {
                Log.w("IdVerifyKit", "[CameraZoomController] legacy snapshot blur failed: ${e.message}")
            }
            // On any failure the unblurred bitmap is used, so the transition still shows a still.
            this
        }
    }

    private suspend fun showZoomSnapshot() {
        // Without a bitmap no snapshot is shown, but the zoom change still proceeds.
        val bitmap = captureTransitionSnapshot() ?: return
        // Cancels a pending hide from an earlier transition so it cannot fade out or clear this
        // new snapshot.
        hideSnapshotJob?.cancel()
        snapshotShownAtMs = SystemClock.uptimeMillis()
        zoomSnapshot = ZoomSnapshot(bitmap = bitmap, isVisible = false)
        // Wait one frame so the hidden snapshot is composed before it becomes visible.
        withFrameNanos { }
        zoomSnapshot = zoomSnapshot?.copy(isVisible = true)
        // Waits for the fade-in to finish before the zoom is applied, so the still covers the
        // preview when the ratio changes.
        delay(ZOOM_SNAPSHOT_FADE_MS.toLong())
    }

    private fun hideZoomSnapshot() {
        val visibleForMs = SystemClock.uptimeMillis() - snapshotShownAtMs
        // Shown 250 ms ago leaves 70 ms to wait; anything over 320 ms waits zero.
        val remainingVisibleMs = (ZOOM_SNAPSHOT_MIN_VISIBLE_MS - visibleForMs).coerceAtLeast(0L)
        // Stored so the next showZoomSnapshot can cancel it; it first marks the still invisible,
        // then removes it after the fade.
        hideSnapshotJob = scope.launch {
            delay(remainingVisibleMs)
            zoomSnapshot = zoomSnapshot?.copy(isVisible = false)
            delay(ZOOM_SNAPSHOT_FADE_MS.toLong())
            zoomSnapshot = null
        }
    }
}

/**
 * Only these multipliers are offered, and only those whose ratio lies within the camera's range,
 * widened by ZOOM_RANGE_TOLERANCE, are kept.
 */
private val ZOOM_MULTIPLIER_CANDIDATES = listOf(0.5, 1.0, 2.0)
internal const val MIN_SELECTABLE_ZOOM_LEVELS = 2
internal const val SNAPSHOT_FADE_MS = 200

private const val ZOOM_RANGE_TOLERANCE = 0.001
private const val LEGACY_SNAPSHOT_BLUR_RADIUS = 25f
private const val SNAPSHOT_MAX_WIDTH_PX = 640
private const val SNAPSHOT_MIN_HOLD_MS = 320L

@Composable
internal fun rememberCameraZoomController(
    cameraManager: CameraManager,
): CameraZoomController {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Recreated only when the camera manager changes; the application context is passed, so the
    // controller keeps no reference to the activity.
    val controller = remember(cameraManager) {
        CameraZoomController(
            context = context.applicationContext,
            cameraManager = cameraManager,
            scope = scope,
        )
    }
    val isCameraReady by cameraManager.isFirstFrameReceived.collectAsState()
    // Reruns whenever readiness flips: when ready it suspends until the first non-null zoom state,
    // otherwise it syncs at once, which clears the levels while no zoom state exists.
    LaunchedEffect(controller, isCameraReady) {
        // Once frames arrive, wait for the first zoom state before syncing.
        if (isCameraReady) {
            cameraManager.zoomState.filterNotNull().first()
        }
        controller.syncFromCamera()
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Resyncs on each ON_RESUME; the observer is removed when the effect is disposed or its keys
    // change.
    DisposableEffect(lifecycleOwner, controller) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                controller.syncFromCamera()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    return controller
}
