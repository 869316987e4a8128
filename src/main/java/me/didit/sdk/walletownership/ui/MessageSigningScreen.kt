/*
 * Runs the message-signing proof of wallet ownership. On first composition it asks the backend for
 * a challenge, then shows that challenge and the wallets for the chain. When the user taps the
 * primary button it signs the challenge with the chosen wallet and posts the signature for
 * verification. All state is remembered Compose variables: initiating and failed choose between
 * spinner, retry view and main content, while submitting and errorText follow the sign-and-verify
 * attempt. Success hands off through controller.markSuccess; each caught failure becomes a
 * localized message or the retry view.
 */
package me.didit.sdk.walletownership.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import me.didit.sdk.R
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.components.SecondaryButton
import me.didit.sdk.ui.theme.DiditColors
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.ThemeManager
import me.didit.sdk.walletownership.WalletOwnershipApi
import me.didit.sdk.walletownership.WalletOwnershipController
import me.didit.sdk.walletownership.WalletProofInitiateResponse
import me.didit.sdk.walletownership.WalletProofMethod
import me.didit.sdk.walletownership.WalletSignerException
import me.didit.sdk.walletownership.WalletSignerRegistry

/** Fetches a challenge, signs it with the selected wallet and submits the signature. */
@Composable
internal fun MessageSigningScreen(
    controller: WalletOwnershipController,
    chrome: WalletOwnershipChrome,
    chain: String,
    walletAddress: String,
) {
    // The scope is tied to this composition, so a sign or verify coroutine launched from the
    // button is cancelled if the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Stays null until initiate succeeds; a response with a null challenge leaves the button
    // disabled and the challenge card hidden.
    var proof by remember { mutableStateOf<WalletProofInitiateResponse?>(null) }
    // Starts true so the first frame shows the spinner before the LaunchedEffect has run.
    var initiating by remember { mutableStateOf(true) }
    var failed by remember { mutableStateOf(false) }
    var selectedWalletId by remember { mutableStateOf<String?>(null) }

    // Drives the button's loading state; each failure path sets it back to false, but success
    // leaves it true so the button keeps loading after markSuccess.
    var submitting by remember { mutableStateOf(false) }
    // Cleared at the start of each signing attempt, so only the latest failure is shown.
    var errorText by remember { mutableStateOf<String?>(null) }

    // Keyed on chain, so the registry is queried again only when the chain changes, not on every
    // recomposition.
    val wallets = remember(chain) { WalletSignerRegistry.wallets(chain) }
    // Example: wallets [a, b] with no tap resolves to a; tapping b stores "b" and resolves to b.
    // An id missing from the list falls back to the first wallet, and an empty list gives null,
    // which disables the button.
    val selectedWallet = wallets.firstOrNull { it.id == selectedWalletId } ?: wallets.firstOrNull()
    // Resolved during composition because stringResource is composable and cannot be called from
    // the coroutine's catch blocks.
    val wrongAccountMsg = stringResource(R.string.wallet_ownership_signing_wrong_account)
    val walletErrorMsg = stringResource(R.string.wallet_ownership_signing_wallet_error)
    val verifyFailedMsg = stringResource(R.string.wallet_ownership_signing_verify_failed)

    // Shared by the first launch and the retry path. Any exception, not just a network error, sets
    // failed. Success clears only initiating, because the retry path has already reset failed.
    suspend fun initiate() {
        try {
            proof = WalletOwnershipApi.initiateProof(
                controller.baseUrl, controller.token, WalletProofMethod.MESSAGE_SIGNING
            )
            initiating = false
        } catch (_: Exception) {
            initiating = false
            failed = true
        }
    }

    // The Unit key runs the fetch once per entry into composition, not on recomposition.
    LaunchedEffect(Unit) { initiate() }

    WalletOwnershipScaffold(
        chrome = chrome,
        primaryButton = {
            if (!initiating && !failed) {
                // Shown only in the main-content state, after the challenge was fetched without
                // error.
                PrimaryButton(
                    text = stringResource(R.string.wallet_ownership_signing_sign),
                    onClick = {
                        val p = proof ?: return@PrimaryButton
                        val wallet = selectedWallet ?: return@PrimaryButton
                        val challenge = p.challenge ?: return@PrimaryButton
                        submitting = true
                        errorText = null
                        scope.launch {
                            // A throw from sign ends the attempt here via return@launch, so
                            // verifyProof never runs without a signature.
                            val signature = try {
                                wallet.sign(challenge, walletAddress)
                            } catch (e: WalletSignerException) {
                                // Only the WRONG_ACCOUNT kind gets its own message; every other
                                // signer error kind, like any other exception, shows the generic
                                // wallet error.
                                errorText = if (e.kind == WalletSignerException.Kind.WRONG_ACCOUNT) {
                                    wrongAccountMsg
                                } else {
                                    walletErrorMsg
                                }
                                submitting = false
                                return@launch
                            } catch (_: Exception) {
                                errorText = walletErrorMsg
                                submitting = false
                                return@launch
                            }
                            try {
                                // Sends the signature under the key "signature" along with the
                                // proofId returned by initiate.
                                WalletOwnershipApi.verifyProof(
                                    controller.baseUrl,
                                    controller.token,
                                    p.proofId,
                                    mapOf("signature" to signature),
                                )
                                // Reached only if verifyProof returned without throwing.
                                controller.markSuccess()
                            } catch (_: Exception) {
                                // The proof is kept, so the user can sign the same challenge again
                                // without fetching a new one.
                                errorText = verifyFailedMsg
                                submitting = false
                            }
                        }
                    },
                    enabled = proof?.challenge != null && selectedWallet != null,
                    loading = submitting,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
    ) {
        // initiating is checked first, so the spinner wins whenever a fetch is in progress.
        when {
            initiating -> Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = DiditDimensions.spacingXXL),
                contentAlignment = Alignment.Center,
            ) { CircularProgressIndicator(color = ThemeManager.button1) }
            // Retry resets both flags before launching, so the spinner appears at once; the old
            // proof is replaced only if the new fetch succeeds.
            failed -> InitiationError(onRetry = {
                failed = false
                initiating = true
                scope.launch { initiate() }
            })
            else -> {
                Text(
                    text = stringResource(R.string.wallet_ownership_signing_instructions),
                    fontSize = 15.sp,
                    color = ThemeManager.secondary,
                    modifier = Modifier.fillMaxWidth(),
                )
                // The card is drawn only when the backend returned a challenge.
                proof?.challenge?.let { challenge ->
                    WalletOwnershipValueCard(
                        label = stringResource(R.string.wallet_ownership_signing_challenge_label),
                        value = challenge,
                    )
                }
                // The "choose wallet" header appears only with two or more wallets; a single
                // wallet still gets its row.
                if (wallets.size > 1) {
                    WalletOwnershipEyebrow(
                        text = stringResource(R.string.wallet_ownership_signing_choose_wallet),
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                // isSelected compares against the resolved selectedWallet, so the first row is
                // already highlighted and checked before any tap.
                wallets.forEach { wallet ->
                    val isSelected = selectedWallet?.id == wallet.id
                    // A selected row gets a button1-coloured border; the others get a faded
                    // surface1 border at 30% alpha.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .border(
                                1.dp,
                                if (isSelected) ThemeManager.button1
                                else ThemeManager.surface1.copy(alpha = 0.3f),
                                RoundedCornerShape(6.dp),
                            )
                            .clickable { selectedWalletId = wallet.id }
                            .padding(14.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
                    ) {
                        Box(
                            modifier = Modifier
                                .size(36.dp)
                                .background(
                                    ThemeManager.surface2,
                                    RoundedCornerShape(6.dp),
                                ),
                            contentAlignment = Alignment.Center,
                        ) {
                            // contentDescription is null because the wallet name is shown as text
                            // beside the icon.
                            Image(
                                painter = painterResource(wallet.icon),
                                contentDescription = null,
                                modifier = Modifier.size(22.dp),
                            )
                        }
                        Text(
                            text = wallet.name,
                            color = ThemeManager.primary,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Medium,
                            modifier = Modifier.weight(1f),
                        )
                        // The check mark marks the selected row in addition to its border colour.
                        if (isSelected) {
                            Icon(
                                imageVector = Icons.Default.CheckCircle,
                                contentDescription = null,
                                tint = ThemeManager.button1,
                                modifier = Modifier.size(20.dp),
                            )
                        }
                    }
                }
                // Drawn below the wallet list and stays until the next attempt clears it.
                errorText?.let { message ->
                    Text(
                        text = message,
                        fontSize = 12.sp,
                        color = DiditColors.error,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        }
    }
}

/**
 * Shows the error description with a retry button; the caller's onRetry must reset the screen
 * state and start the fetch again.
 */
@Composable
internal fun InitiationError(onRetry: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = DiditDimensions.spacingLG),
        verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.wallet_ownership_error_description),
            fontSize = 15.sp,
            color = ThemeManager.secondary,
        )
        SecondaryButton(
            text = stringResource(R.string.wallet_ownership_error_retry),
            onClick = onRetry,
        )
    }
}
