/*
 * Collects the coordinator's current screen as Compose state and recomposes on each change,
 * showing either the selection screen or the upload screen; any other screen value shows nothing.
 */
package me.didit.sdk.features.poa.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import me.didit.sdk.features.poa.PoaCoordinator
import me.didit.sdk.features.poa.PoaScreen

// Shows the screen that matches the coordinator's current POA step.
@Composable
public fun PoaStepView(
    coordinator: PoaCoordinator,
    totalFeatures: Int,
    currentFeatureIndex: Int,
    onClose: (() -> Unit)? = null,
    onComplete: () -> Unit
) {
    val currentScreen by coordinator.currentScreen.collectAsState()
    when (currentScreen) {
        PoaScreen.SELECT -> {
            // The step number passed on is one-based: feature index 0 of 3 features is shown as
            // step 1 of 3.
            PoaSelectionScreen(coordinator, currentFeatureIndex + 1, totalFeatures, onClose)
        }
        PoaScreen.UPLOAD -> {
            PoaUploadScreen(coordinator, currentFeatureIndex + 1, totalFeatures, onClose)
        }
        else -> {}
    }
}
