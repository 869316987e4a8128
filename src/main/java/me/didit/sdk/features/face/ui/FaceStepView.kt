/*
 * Routes the face step between its intro and passive-capture screens by collecting the
 * coordinator's current screen, and layers the active-liveness web view and a processing sheet on
 * top. The screen and liveness-progress flags come from coordinator flows, so any change there
 * recomposes this view, while camera permission is checked directly on each composition. Intro
 * continuation, web-view readiness, completion and errors all call back into the same coordinator,
 * which owns the navigation state.
 */
package me.didit.sdk.features.face.ui

import android.Manifest
import android.content.pm.PackageManager
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import me.didit.sdk.features.face.FaceCoordinator
import me.didit.sdk.features.face.FaceScreen
import me.didit.sdk.features.face.webview.ActiveLivenessWebView
import me.didit.sdk.ui.components.FaceCapturedSheet

/**
 * Main face step view that handles navigation between screens
 * and manages the WebView for active liveness
 */
@Composable
fun FaceStepView(
    coordinator: FaceCoordinator,
    currentFeatureIndex: Int,
    totalFeatures: Int,
    onClose: (() -> Unit)? = null,
    isBackendProcessing: Boolean = false
) {
    val context = LocalContext.current
    val screen by coordinator.currentScreen.collectAsState()
    val isActiveLivenessInProgress by coordinator.isActiveLivenessInProgress.collectAsState()
    // This is not a state object, so the permission is re-read only when this composable
    // recomposes for some other reason.
    val hasCameraPermission = ContextCompat.checkSelfPermission(
        context,
        Manifest.permission.CAMERA
    ) == PackageManager.PERMISSION_GRANTED

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // Show current screen
        when (screen) {
            FaceScreen.INTRO -> {
                FaceIntroScreen(
                    coordinator = coordinator,
                    currentFeatureIndex = currentFeatureIndex,
                    totalFeatures = totalFeatures,
                    onClose = onClose,
                    onContinue = { coordinator.proceedFromIntro() }
                )
            }

            FaceScreen.CAPTURE -> {
                PassiveFaceCaptureScreen(
                    coordinator = coordinator,
                    currentFeatureIndex = currentFeatureIndex,
                    totalFeatures = totalFeatures
                )
            }

            else -> {
                // Other screens are handled by the WebView below
            }
        }

        // Active liveness WebView, only shown when the camera permission is granted
        if (isActiveLivenessInProgress && hasCameraPermission) {
            // Rebuilt on every recomposition while liveness is in progress and camera permission
            // is granted.
            val livenessUrl = coordinator.buildActiveLivenessURL()

            // Drawn after the screen in the same Box, so it covers whatever screen is still shown
            // beneath it.
            ActiveLivenessWebView(
                url = livenessUrl ?: "",
                onReady = coordinator::onWebViewReady,
                onComplete = coordinator::handleActiveLivenessComplete,
                onError = coordinator::handleActiveLivenessError
            )
        }

        // Overlay: backend processing feedback
        if (isBackendProcessing) {
            // Drawn last, so it sits above both the current screen and the web view.
            FaceCapturedSheet()
        }
    }
}
