package me.didit.sdk.features.document.camera

import androidx.camera.view.PreviewView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.LocalLifecycleOwner

/**
 * Live camera preview. Starts [cameraManager]'s session on a [PreviewView], starts it again when
 * [restartKey] changes, and stops it when the preview leaves composition.
 */
@Composable
internal fun CameraPreview(
    cameraManager: CameraManager,
    modifier: Modifier = Modifier,
    restartKey: Int = 0,
    onError: (Exception) -> Unit = {},
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // TextureView-backed, so the preview can be blurred, mirrored and snapshotted like other views.
    val previewView = remember(context) {
        PreviewView(context).apply {
            implementationMode = PreviewView.ImplementationMode.COMPATIBLE
            scaleType = PreviewView.ScaleType.FILL_CENTER
        }
    }
    DisposableEffect(cameraManager, lifecycleOwner, restartKey) {
        cameraManager.setupAndStartSession(lifecycleOwner, previewView, onError)
        onDispose { cameraManager.stopSession() }
    }
    AndroidView(factory = { previewView }, modifier = modifier)
}
