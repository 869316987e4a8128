/*
 * Drives the wallet-ownership flow through Compose-observable state. load and refetch launch
 * reload on a main-thread scope. reload fetches the context, applies any white-label theme and
 * chooses the next state. The selection and success calls set state directly, and finish reports
 * the outcome to the caller at most once.
 */
package me.didit.sdk.walletownership

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import me.didit.sdk.models.session.WhiteLabelConfig
import me.didit.sdk.ui.theme.ThemeManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Shared controller holding the bootstrap load and the single reactive state
 * object of the wallet-ownership flow.
 *
 * Loading fetches the verification context and lands on
 * [WalletOwnershipState.Completion] if it is already completed, else
 * [WalletOwnershipState.Method] (single allowed method) or [WalletOwnershipState.Picker].
 */
internal class WalletOwnershipController(
    val token: String,
    val baseUrl: String,
    private val onFinish: (success: Boolean) -> Unit,
) {
    /**
     * SupervisorJob keeps one failed reload from cancelling the scope, so later load or refetch
     * calls can still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    var state by mutableStateOf<WalletOwnershipState>(WalletOwnershipState.Loading)
        private set
    var context by mutableStateOf<WalletOwnershipContext?>(null)
        private set

    /**
     * Non-null only when exactly one method is allowed. One method gives that method, while two
     * methods or a missing context give null.
     */
    val singleMethod: WalletProofMethod?
        get() = context?.allowedMethods?.takeIf { it.size == 1 }?.firstOrNull()

    /**
     * Guards finish, so repeated calls invoke onFinish only the first time.
     */
    private var didFinish = false

    fun load() {
        scope.launch { reload(initial = true) }
    }

    fun refetch() {
        scope.launch { reload(initial = false) }
    }

    fun selectMethod(method: WalletProofMethod) {
        state = WalletOwnershipState.Method(method)
    }

    fun clearMethod() {
        // With a single allowed method there is no picker to return to, so state is left
        // unchanged.
        if (singleMethod == null) state = WalletOwnershipState.Picker
    }

    fun markSuccess() {
        state = WalletOwnershipState.Completion
    }

    fun finish(submitted: Boolean) {
        if (didFinish) return
        didFinish = true
        onFinish(submitted)
    }

    private suspend fun reload(initial: Boolean) {
        try {
            val ctx = WalletOwnershipApi.context(baseUrl, token)
            context = ctx
            ctx.customization?.let { cust ->
                WhiteLabelConfig.from(cust)?.let { ThemeManager.applyWhiteLabel(it) }
            }
            if (ctx.isCompleted) {
                state = WalletOwnershipState.Completion
            } else if (initial) {
                val method = singleMethod
                state = if (method != null) WalletOwnershipState.Method(method) else WalletOwnershipState.Picker
            }
        } catch (e: WalletOwnershipException.Expired) {
            state = WalletOwnershipState.Expired
        } catch (e: WalletOwnershipException.NotFound) {
            state = WalletOwnershipState.NotFound
        } catch (e: Exception) {
            // Other errors change state only on the initial load, so a failed refetch keeps the
            // current screen. Expired and NotFound apply on both paths.
            if (initial) state = WalletOwnershipState.Failed(e.message ?: "Error")
        }
    }
}
