/*
 * Renders the modal. Content reads ConnectViewModel state, closes the modal on certain queued
 * events and resets the SIWE fallback on lifecycle events. It also animates between the Connect,
 * Account and Loading screens inside ModalRoot. One navController is shared by ModalRoot, both
 * routes and the lifecycle check, and ComponentWithDefaults calls Content with a freshly
 * remembered controller.
 */
package app.modal

import account.AccountRoute
import androidx.compose.animation.AnimatedContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.valtatix.appkit.client.AppKit
import com.valtatix.appkit.client.Modal
import connect.ConnectRoute
import events.ExecutionQueue
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import root.ModalRoot
import routes.Route
import util.ObserveLifecycle
import util.handleLifecycleEvent
import viewmodel.ConnectViewModel
import viewmodel.ModalState

@Composable
internal fun Content(
    modifier: Modifier = Modifier,
    navController: NavHostController = rememberNavController(),
    isSmartAccountEnabled: Boolean,
    closeModal: () -> Unit,
) {
    // Collected state recomposes Content on each emission and is the value AnimatedContent
    // switches on.
    val viewModel = viewModel<ConnectViewModel>()
    val stateFlow by viewModel.state.collectAsState()
    // Coroutines launched in this scope are cancelled when Content leaves composition.
    val scope = rememberCoroutineScope()

    // Close the modal when one of these model events arrives
    LaunchedEffect(Unit) {
        // Keyed on Unit, the collector starts once when Content enters composition and stops when
        // it leaves; collect() suspends for as long as the event flow stays open.
        ExecutionQueue.events.onEach { event ->
            when (event) {
                is Modal.Model.o_2.b_2,
                is Modal.Model.q_2.b_2,
                -> closeModal.invoke()
                is Modal.Model.a_2 -> {
                    // In this branch AppKit.h() runs before closeModal; events not listed are
                    // ignored.
                    AppKit.h()
                    closeModal.invoke()
                }
                is Modal.Model.f_2.a_2 -> {
                    closeModal.invoke()
                }
                else -> {}
            }
        }.collect()
    }

    // Each lifecycle event launches its own coroutine, so the reset check runs asynchronously and
    // ends with the composition.
    ObserveLifecycle { _, event ->
        scope.launch {
            handleLifecycleEvent(event) {
                // Only acts while the SIWE fallback screen is shown
                if (navController.currentDestination?.route == Route.SIWE_FALLBACK.path && viewModel.needsSiweFallbackReset()) {
                    viewModel.resetSiweFallback()
                }
            }
        }
    }
    ModalRoot(
        modifier = modifier,
        navController = navController,
        onClose = closeModal
    ) {
        // When stateFlow changes, ContentFadeTransition animates from the old screen to the new
        // one; Connect and Account both get the shared navController and closeModal.
        AnimatedContent(
            stateFlow,
            label = "Root Animated content",
            transitionSpec = ContentFadeTransition,
            contentAlignment = Alignment.b()
        ) { state ->
            when (state) {
                is ModalState.Connect -> ConnectRoute(
                    navController = navController,
                    isSmartAccountEnabled = isSmartAccountEnabled,
                    closeModal = closeModal
                )
                is ModalState.Account -> AccountRoute(
                    navController = navController,
                    isSmartAccountEnabled = isSmartAccountEnabled,
                    closeModal = closeModal
                )
                // Loading is matched by equality, without is.
                ModalState.Loading -> LoadingContent()
            }
        }
    }
}

/**
 * Behaves like Content with its defaults, since rememberNavController is also that parameter's
 * default value.
 */
@Composable
fun ComponentWithDefaults(
    isSmartAccountEnabled: Boolean,
    closeModal: () -> Unit,
) {
    Content(
        navController = rememberNavController(),
        isSmartAccountEnabled = isSmartAccountEnabled,
        closeModal = closeModal
    )
}
