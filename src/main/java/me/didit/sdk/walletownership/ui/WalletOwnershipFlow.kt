/*
 * Renders the wallet ownership flow from the controller's current state, starting the load once
 * and animating between a spinner, a method picker, a proof screen for the chosen method, and
 * completion, expiry or failure screens. The picker and method screens need the controller's
 * context and show nothing while it is null. Headers come from a WalletOwnershipChrome, built
 * either as the entry header by entryChrome or as a step header inside MethodScreen. Close and
 * retry actions call controller.finish with submitted false, and only the completion screen passes
 * true.
 */
package me.didit.sdk.walletownership.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import me.didit.sdk.R
import me.didit.sdk.ui.theme.ThemeManager
import me.didit.sdk.walletownership.WalletOwnershipContext
import me.didit.sdk.walletownership.WalletOwnershipController
import me.didit.sdk.walletownership.WalletOwnershipState
import me.didit.sdk.walletownership.WalletProofMethod

@Composable
internal fun WalletOwnershipFlow(controller: WalletOwnershipController) {
    // Keyed on Unit, so load runs once when the flow enters composition and is not repeated on
    // recomposition.
    LaunchedEffect(Unit) { controller.load() }

    // Each state change slides the new screen in from one sixth of its width to the right while
    // the old one slides a sixth to the left, and both fade over 260 ms.
    AnimatedContent(
        targetState = controller.state,
        transitionSpec = {
            (slideInHorizontally(initialOffsetX = { it / 6 }) + fadeIn(tween(260))) togetherWith
                (slideOutHorizontally(targetOffsetX = { -it / 6 }) + fadeOut(tween(260)))
        },
        label = "wallet-ownership",
    ) { currentState ->
        when (currentState) {
            is WalletOwnershipState.Loading -> {
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = ThemeManager.button1)
                }
            }

            is WalletOwnershipState.Picker -> {
                // Returning from the content lambda leaves this state's slot empty until the
                // controller has a context.
                val context = controller.context ?: return@AnimatedContent
                WalletOwnershipScaffold(
                    chrome = entryChrome(controller, context),
                    headerTrailing = { WalletDecoratedIcon() },
                ) {
                    WalletOwnershipMethodPicker(
                        methods = context.allowedMethods,
                        onSelect = controller::selectMethod,
                    )
                }
            }

            is WalletOwnershipState.Method -> {
                val context = controller.context ?: return@AnimatedContent
                MethodScreen(controller, context, currentState.method)
            }

            is WalletOwnershipState.Completion -> WalletOwnershipCompletionScreen(
                hasCallback = controller.context?.callbackUrl != null,
                onContinue = { controller.finish(submitted = true) },
            )

            is WalletOwnershipState.Expired -> WalletOwnershipExpiredScreen()

            is WalletOwnershipState.NotFound -> WalletOwnershipFailureScreen(
                message = stringResource(R.string.wallet_ownership_error_description),
                onRetry = { controller.finish(submitted = false) },
            )

            is WalletOwnershipState.Failed -> WalletOwnershipFailureScreen(
                message = currentState.message,
                onRetry = { controller.finish(submitted = false) },
            )
        }
    }
}

@Composable
private fun entryChrome(controller: WalletOwnershipController, context: WalletOwnershipContext): WalletOwnershipChrome {
    // A customization name puts that name into the title and drops the requested-by line. Without
    // one, the generic title is used and the line shows vaspName only when it is present.
    val appName = appName(context)
    return WalletOwnershipChrome(
        isEntry = true,
        onClose = { controller.finish(submitted = false) },
        title = appName?.let { stringResource(R.string.wallet_ownership_title_whitelabel, it) }
            ?: stringResource(R.string.wallet_ownership_title),
        subtitle = stringResource(R.string.wallet_ownership_subtitle),
        vaspLine = if (appName == null && context.vaspName != null) {
            stringResource(R.string.wallet_ownership_requested_by, context.vaspName)
        } else {
            null
        },
        walletAddress = context.walletAddress,
        chain = context.chain,
        addressLabel = stringResource(R.string.wallet_ownership_address_label),
    )
}

/**
 * Prefers appPublicName over appName, and yields null when customization is null or both names are
 * null.
 */
@Composable
private fun appName(context: WalletOwnershipContext): String? =
    context.customization?.appPublicName ?: context.customization?.appName

@Composable
private fun MethodScreen(
    controller: WalletOwnershipController,
    context: WalletOwnershipContext,
    method: WalletProofMethod,
) {
    // With a single method there is no picker to return to, so the entry header is reused.
    // Otherwise the step header shows step 1 of 2, and back calls clearMethod.
    val chrome = controller.singleMethod?.let { entryChrome(controller, context) } ?: WalletOwnershipChrome(
        isEntry = false,
        progressCurrent = 1,
        progressTotal = 2,
        onBack = controller::clearMethod,
        onClose = { controller.finish(submitted = false) },
        title = methodName(method),
        walletAddress = context.walletAddress,
        chain = context.chain,
        addressLabel = stringResource(R.string.wallet_ownership_address_label),
    )

    when (method) {
        // Only message signing receives the chain and wallet address directly, while the other
        // screens get just the controller and chrome.
        WalletProofMethod.MESSAGE_SIGNING -> MessageSigningScreen(controller, chrome, context.chain, context.walletAddress)
        WalletProofMethod.SCREENSHOT -> ScreenshotProofScreen(controller, chrome)
        WalletProofMethod.SELF_DECLARATION -> SelfDeclarationScreen(controller, chrome)
        // Any method outside these four renders nothing.
        WalletProofMethod.SATOSHI_TEST -> SatoshiTestScreen(controller, chrome)
        else -> Unit
    }
}
