/*
 * Renders the whole verification UI from a coordinator ViewModel and collects its state flows, so
 * each new value recomposes the screen. Every exit request, whether from the system back button,
 * the content or the processing overlay, goes through one lambda. Depending on configuration, that
 * lambda either opens a confirmation dialog or cancels the coordinator at once. When the
 * coordinator reports completion with a non-null result, that result is passed to onComplete.
 * Inside a full-size Box, the content surface is drawn first and the backend-processing overlay is
 * layered on top of it.
 */
package me.didit.sdk.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import me.didit.sdk.Configuration
import me.didit.sdk.DiditSdk
import me.didit.sdk.VerificationResult
import me.didit.sdk.ui.components.BackendProcessingOverlay
import me.didit.sdk.ui.components.ExitConfirmationDialog
import me.didit.sdk.ui.flow.FlowState
import me.didit.sdk.ui.flow.VerificationCoordinator
import me.didit.sdk.ui.theme.DiditTheme
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Main verification flow composable
 *
 * Orchestrates the verification flow and reports the result through [onComplete].
 */
@Composable
fun VerificationFlow(
    onComplete: (VerificationResult) -> Unit
) {
    // Resolve the coordinator from the current ViewModelStoreOwner.
    val owner = LocalViewModelStoreOwner.current
        ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
    // viewModel returns the same coordinator for this owner across recompositions and
    // configuration changes, so flow progress is not lost.
    val coordinator: VerificationCoordinator = viewModel(viewModelStoreOwner = owner)

    // collectAsState without an initial value reads each StateFlow's current value, and any later
    // emission recomposes this function.
    val flowState by coordinator.flowState.collectAsState()
    val features by coordinator.features.collectAsState()
    val currentFeatureIndex by coordinator.currentFeatureIndex.collectAsState()
    val sessionStatus by coordinator.sessionStatus.collectAsState()
    val errorConfig by coordinator.errorConfig.collectAsState()
    val isComplete by coordinator.isComplete.collectAsState()
    val result by coordinator.result.collectAsState()
    val isBackendProcessing by coordinator.isBackendProcessing.collectAsState()

    // Get configuration for exit handling
    val configuration = DiditSdk.configuration ?: Configuration.DEFAULT
    // The remember call keeps the flag across recompositions but not across configuration changes,
    // because it is not rememberSaveable.
    var showExitConfirmationDialog by remember { mutableStateOf(false) }

    // Shared by the back button, the content and the overlay close button, so all three honour
    // showExitConfirmation. With that setting false, a back press cancels immediately and no
    // dialog is shown.
    val requestExit = {
        if (configuration.showExitConfirmation) {
            showExitConfirmationDialog = true
        } else {
            coordinator.cancel()
        }
    }

    // Handle system back button
    BackHandler(enabled = flowState !is FlowState.Done) {
        // The handler is disabled once flowState is Done, so a back press then falls through to
        // the system's default behaviour.
        requestExit()
    }

    // Handle completion
    LaunchedEffect(isComplete) {
        // The effect restarts only when isComplete changes, and it reads result at that moment, so
        // onComplete fires on the switch to true when a result is present.
        if (isComplete && result != null) {
            onComplete(result!!)
        }
    }

    // Show exit confirmation dialog
    if (showExitConfirmationDialog) {
        // Both buttons clear the flag so the dialog closes, but only onExit cancels the
        // coordinator. The dialog is declared outside DiditTheme.
        ExitConfirmationDialog(
            onExit = {
                showExitConfirmationDialog = false
                coordinator.cancel()
            },
            onStay = {
                showExitConfirmationDialog = false
            }
        )
    }

    DiditTheme {
        Box(modifier = Modifier.fillMaxSize()) {
            // Main content
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = ThemeManager.background
            ) {
                VerificationFlowContent(
                    config = configuration,
                    requestExit = requestExit,
                    flowState = flowState,
                    coordinator = coordinator,
                    features = features,
                    currentFeatureIndex = currentFeatureIndex,
                    isBackendProcessing = isBackendProcessing,
                    sessionStatus = sessionStatus,
                    errorConfig = errorConfig
                )
            }

            // Backend processing overlay
            if (isBackendProcessing) {
                // The index is zero-based, so adding one turns index 0 of 3 features into step 1
                // of 3. With showCloseButton false, onClose is null and no close action is passed.
                BackendProcessingOverlay(
                    currentStep = currentFeatureIndex + 1,
                    totalSteps = features.size,
                    onClose = if (configuration.showCloseButton) requestExit else null
                )
            }
        }
    }
}
