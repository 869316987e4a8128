/*
 * Builds three Compose screens that prove wallet ownership without a signature: a small deposit
 * checked by transaction ID, an uploaded screenshot, and a signed-off self-declaration. Each
 * screen keeps its state in remembered Compose state and draws inside WalletOwnershipScaffold,
 * with its submit button in the primaryButton slot. Network calls go through WalletOwnershipApi on
 * a coroutine from rememberCoroutineScope. The deposit and screenshot screens first start a proof
 * session with a spinner, then show a retry view or the form, and their submit handlers need that
 * session's proofId. Self-declaration has no separate start step, because starting the proof is
 * itself the submission.
 */
package me.didit.sdk.walletownership.ui

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.didit.sdk.R
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.theme.DiditColors
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.ThemeManager
import me.didit.sdk.walletownership.WalletOwnershipApi
import me.didit.sdk.walletownership.WalletOwnershipController
import me.didit.sdk.walletownership.WalletProofInitiateResponse
import me.didit.sdk.walletownership.WalletProofMethod

/**
 * Moves through three views: spinner, then retry or the form. A submission counts as verified when
 * the response says so, and then the controller is told of success. Any other outcome shows an
 * error and asks the controller to refetch.
 */
@Composable
internal fun SatoshiTestScreen(controller: WalletOwnershipController, chrome: WalletOwnershipChrome) {
    val scope = rememberCoroutineScope()
    // Stays null until initiate succeeds; the submit handler returns early while it is null.
    var proof by remember { mutableStateOf<WalletProofInitiateResponse?>(null) }
    // Starts true so the spinner shows on the very first frame, before LaunchedEffect has run.
    var initiating by remember { mutableStateOf(true) }
    var failed by remember { mutableStateOf(false) }
    var txid by remember { mutableStateOf("") }
    var submitting by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Resolved during composition because stringResource is composable and cannot be called from
    // the onClick lambda or the coroutine.
    val verifyFailedMsg = stringResource(R.string.wallet_ownership_satoshi_verify_failed)

    // Starts the proof session; on failure the retry view is shown instead.
    suspend fun initiate() {
        try {
            // The proof is stored before initiating is cleared, so the form never renders without
            // its data.
            proof = WalletOwnershipApi.initiateProof(controller.baseUrl, controller.token, WalletProofMethod.SATOSHI_TEST)
            initiating = false
        } catch (_: Exception) {
            initiating = false
            failed = true
        }
    }
    // Keyed on Unit, so it runs once when the screen enters composition and not on recomposition;
    // leaving the screen cancels it.
    LaunchedEffect(Unit) { initiate() }

    WalletOwnershipScaffold(chrome = chrome, primaryButton = {
        if (!initiating && !failed) {
            // Hidden while starting or after a failed start, so submit can only run once a proof
            // session exists.
            PrimaryButton(
                text = stringResource(R.string.wallet_ownership_satoshi_submit),
                onClick = {
                    val p = proof ?: return@PrimaryButton
                    error = null
                    submitting = true
                    scope.launch {
                        try {
                            // The ID is trimmed here just as in enabled, so a whitespace-only
                            // entry can never be submitted.
                            val res = WalletOwnershipApi.verifyProof(controller.baseUrl, controller.token, p.proofId, mapOf("txid" to txid.trim()))
                            // isOwnershipVerified is nullable, and == true treats null as false.
                            // For example, null with status "VERIFIED" still succeeds, while false
                            // with "PENDING" falls to the else branch.
                            if (res.isOwnershipVerified == true || res.status == "VERIFIED") {
                                controller.markSuccess()
                            } else {
                                // The server's detail text takes precedence; the local fallback is
                                // used only when detail is null.
                                error = res.detail ?: verifyFailedMsg
                                submitting = false
                                controller.refetch()
                            }
                        } catch (_: Exception) {
                            // Exceptions from the call get the same generic message as an
                            // unverified result, and they also trigger a refetch.
                            error = verifyFailedMsg
                            submitting = false
                            controller.refetch()
                        }
                    }
                },
                enabled = txid.trim().isNotEmpty(),
                loading = submitting,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }) {
        if (initiating) {
            Box(Modifier.fillMaxWidth().padding(vertical = DiditDimensions.spacingXXL), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = ThemeManager.button1)
            }
        } else if (failed) {
            // The flags are reset before launching so the spinner replaces the retry view at once;
            // the same scope and initiate function are reused.
            InitiationError(onRetry = { initiating = true; failed = false; scope.launch { initiate() } })
        } else {
            Text(text = stringResource(R.string.wallet_ownership_satoshi_instructions), color = ThemeManager.secondary, fontSize = 15.sp, modifier = Modifier.fillMaxWidth())
            // Each card appears only when the response carries that field.
            proof?.depositAddress?.let { WalletOwnershipValueCard(stringResource(R.string.wallet_ownership_satoshi_deposit_label), it) }
            proof?.expectedAmount?.let { WalletOwnershipValueCard(stringResource(R.string.wallet_ownership_satoshi_amount_label), it) }
            OutlinedTextField(
                value = txid, onValueChange = { txid = it },
                label = { Text(text = stringResource(R.string.wallet_ownership_satoshi_txid_label)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // Cleared at the start of every submit press, so a stale message never outlives a new
            // attempt.
            error?.let { Text(text = it, color = DiditColors.error, fontSize = 12.sp) }
            Text(text = stringResource(R.string.wallet_ownership_satoshi_waiting), color = ThemeManager.secondary, fontSize = 12.sp, modifier = Modifier.fillMaxWidth())
        }
    }
}

/**
 * Starts a screenshot proof session on entry, lets the user pick an image, and uploads its bytes.
 * Success leaves the screen in a pending view with no way back to the form.
 */
@Composable
internal fun ScreenshotProofScreen(controller: WalletOwnershipController, chrome: WalletOwnershipChrome) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    var proof by remember { mutableStateOf<WalletProofInitiateResponse?>(null) }
    var initiating by remember { mutableStateOf(true) }
    var failed by remember { mutableStateOf(false) }
    var pickedUri by remember { mutableStateOf<Uri?>(null) }
    var submitting by remember { mutableStateOf(false) }
    // Once true, nothing in this screen sets it back, so the button stays hidden and the pending
    // view remains.
    var submitted by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val errorMsg = stringResource(R.string.wallet_ownership_error_description)

    // If the user backs out of the picker, the uri is null and the previous choice stays; a new
    // pick clears any earlier error.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) { pickedUri = uri; error = null }
    }

    // Starts the proof session; on failure the retry view is shown instead.
    suspend fun initiate() {
        try {
            proof = WalletOwnershipApi.initiateProof(controller.baseUrl, controller.token, WalletProofMethod.SCREENSHOT)
            initiating = false
        } catch (_: Exception) {
            initiating = false
            failed = true
        }
    }
    LaunchedEffect(Unit) { initiate() }

    WalletOwnershipScaffold(chrome = chrome, primaryButton = {
        if (!submitted && !initiating && !failed) {
            PrimaryButton(
                text = stringResource(R.string.wallet_ownership_screenshot_submit),
                onClick = {
                    val p = proof ?: return@PrimaryButton
                    val uri = pickedUri ?: return@PrimaryButton
                    error = null
                    submitting = true
                    scope.launch {
                        try {
                            // Runs on the IO dispatcher because reading from the content resolver
                            // blocks. use closes the stream after the whole file is read into
                            // memory.
                            val bytes = withContext(Dispatchers.IO) {
                                context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                            } ?: throw IllegalStateException("no bytes")
                            // Sent under the fixed name wallet.jpg, whatever image type was
                            // picked.
                            WalletOwnershipApi.verifyScreenshot(controller.baseUrl, controller.token, p.proofId, bytes, "wallet.jpg")
                            // Unlike the other proof methods, success does not call
                            // controller.markSuccess(). It switches this screen to the pending
                            // view instead.
                            submitted = true
                            submitting = false
                        } catch (_: Exception) {
                            // Unlike the deposit screen, a failed upload does not call
                            // controller.refetch(); the user can submit again with the same or a
                            // new image.
                            error = errorMsg
                            submitting = false
                        }
                    }
                },
                enabled = pickedUri != null,
                loading = submitting,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }) {
        // Checked first, so the pending view wins over every other state.
        if (submitted) {
            Column(Modifier.fillMaxWidth().padding(vertical = DiditDimensions.spacingXL), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD)) {
                Text(text = stringResource(R.string.wallet_ownership_screenshot_pending_title), color = ThemeManager.primary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                Text(text = stringResource(R.string.wallet_ownership_screenshot_pending_desc), color = ThemeManager.secondary, fontSize = 15.sp)
            }
        } else if (initiating) {
            Box(Modifier.fillMaxWidth().padding(vertical = DiditDimensions.spacingXXL), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = ThemeManager.button1)
            }
        } else if (failed) {
            InitiationError(onRetry = { initiating = true; failed = false; scope.launch { initiate() } })
        } else {
            Text(text = stringResource(R.string.wallet_ownership_screenshot_instructions), color = ThemeManager.secondary, fontSize = 15.sp, modifier = Modifier.fillMaxWidth())
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(1.dp, ThemeManager.surface1.copy(alpha = 0.3f), RoundedCornerShape(12.dp))
                    .clickable { picker.launch("image/*") }
                    .padding(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM),
            ) {
                Text(text = stringResource(R.string.wallet_ownership_screenshot_upload_title), color = ThemeManager.primary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                // Shows the last segment of the content URI as the file label, or the generic
                // prompt before anything is picked.
                Text(text = pickedUri?.lastPathSegment ?: stringResource(R.string.document_choose_from_device), color = ThemeManager.secondary, fontSize = 12.sp)
            }
            error?.let { Text(text = it, color = DiditColors.error, fontSize = 12.sp) }
        }
    }
}

/**
 * Has no proof session to start. The checkbox gates the button, and pressing it calls
 * initiateProof with SELF_DECLARATION. Returning without an exception counts as success and goes
 * straight to controller.markSuccess().
 */
@Composable
internal fun SelfDeclarationScreen(controller: WalletOwnershipController, chrome: WalletOwnershipChrome) {
    val scope = rememberCoroutineScope()
    var submitting by remember { mutableStateOf(false) }
    // Starts unchecked, so the declaration must be ticked before submit is enabled.
    var checked by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val errorMsg = stringResource(R.string.wallet_ownership_error_description)

    WalletOwnershipScaffold(chrome = chrome, primaryButton = {
        PrimaryButton(
            text = stringResource(R.string.wallet_ownership_declaration_submit),
            onClick = {
                error = null
                submitting = true
                scope.launch {
                    try {
                        // The response is discarded; only whether the call throws decides the
                        // outcome.
                        WalletOwnershipApi.initiateProof(controller.baseUrl, controller.token, WalletProofMethod.SELF_DECLARATION)
                        controller.markSuccess()
                    } catch (_: Exception) {
                        // No refetch here; the button becomes usable again for another attempt.
                        error = errorMsg
                        submitting = false
                    }
                }
            },
            enabled = checked,
            loading = submitting,
            modifier = Modifier.fillMaxWidth(),
        )
    }) {
        Text(text = stringResource(R.string.wallet_ownership_declaration_instructions), color = ThemeManager.secondary, fontSize = 15.sp, modifier = Modifier.fillMaxWidth())
        // The whole bordered row is the tap target and toggles checked, with the Box acting as a
        // custom checkbox.
        Row(
            modifier = Modifier.fillMaxWidth().border(1.dp, ThemeManager.surface1.copy(alpha = 0.3f), RoundedCornerShape(12.dp)).clickable { checked = !checked }.padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
        ) {
            Box(
                Modifier.size(22.dp).border(1.5.dp, if (checked) ThemeManager.button1 else ThemeManager.surface1.copy(alpha = 0.4f), RoundedCornerShape(6.dp)),
                contentAlignment = Alignment.Center,
            ) {
                // Drawn only when checked. The null contentDescription leaves the icon without its
                // own accessibility label, and the row text describes the choice.
                if (checked) Icon(imageVector = Icons.Default.Check, contentDescription = null, modifier = Modifier.size(16.dp), tint = ThemeManager.button1)
            }
            Text(text = stringResource(R.string.wallet_ownership_declaration_checkbox), color = ThemeManager.primary, fontSize = 15.sp)
        }
        // Same error slot as the other screens, cleared when submit is pressed again.
        error?.let { Text(text = it, color = DiditColors.error, fontSize = 12.sp) }
    }
}
