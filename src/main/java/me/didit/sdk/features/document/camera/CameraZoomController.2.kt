package me.didit.sdk.features.document.camera

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

private val ZOOM_MULTIPLIER_CANDIDATES = listOf(0.5, 1.0, 2.0)
internal const val MIN_SELECTABLE_ZOOM_LEVELS = 2
internal const val SNAPSHOT_FADE_MS = 200

private const val ZOOM_RANGE_TOLERANCE = 0.001
private const val LEGACY_SNAPSHOT_BLUR_RADIUS = 25f
private const val SNAPSHOT_MAX_WIDTH_PX = 640
private const val SNAPSHOT_MIN_HOLD_MS = 320L

@Composable
fun rememberCameraZoomController(
    cameraManager: CameraManager,
): CameraZoomController {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed only on cameraManager. The application context keeps the controller from holding the
    // activity, and the scope is cancelled when this call leaves composition.
    val controller = remember(cameraManager) {
        CameraZoomController(
            context = context.applicationContext,
            cameraManager = cameraManager,
            scope = scope,
        )
    }
    val isCameraReady by cameraManager.isFirstFrameReceived.collectAsState()
    // Re-runs whenever isCameraReady flips. While it is false the sync runs at once, without
    // waiting for a zoom state.
    LaunchedEffect(controller, isCameraReady) {
        // Once frames arrive, wait for the first zoom state before syncing.
        if (isCameraReady) {
            cameraManager.zoomState.filterNotNull().first()
        }
        controller.syncFromCamera()
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Zoom can change while the screen is paused, so each resume re-syncs. The observer is removed
    // on dispose so the lifecycle does not keep the controller alive.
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
