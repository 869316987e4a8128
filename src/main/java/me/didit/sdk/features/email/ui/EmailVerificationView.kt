/*
 * Renders a two-phase email verification screen whose state comes from the EmailCoordinator's
 * flows: the user first enters an address and requests a code, then enters and submits the
 * one-time code. Each coordinator flow is read as Compose state, so any emission recomposes the
 * screen, and showOTPInput alone decides which phase is drawn. Only the typed code is held
 * locally, and every action that leaves or restarts the code phase (header back, edit, resend,
 * error dismissal) clears it before calling the coordinator. Errors appear as an inline caption
 * during email entry and as a modal dialog during code entry.
 */
package me.didit.sdk.features.email.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import me.didit.sdk.DiditSdk
import me.didit.sdk.R
import me.didit.sdk.features.email.EmailCoordinator
import me.didit.sdk.features.poa.ui.InfoNote
import me.didit.sdk.ui.components.ButtonSeparator
import me.didit.sdk.ui.components.FeatureStepsHeader
import me.didit.sdk.ui.components.OTPCodeInput
import me.didit.sdk.ui.components.PoweredByView
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.components.ScreenContainer
import me.didit.sdk.ui.components.SdkAlertDialog
import me.didit.sdk.ui.components.SecondaryButton
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Unified verification view with two phases:
 *
 * 1. **Input email** — email text field + [PrimaryButton] "Send Code"
 * 2. **Verify** — OTP input + resend button + Verify button + error dialog
 *
 * At the end of both phases, a [ButtonSeparator] separates buttons from the
 * [PoweredByView] footer.
 */
@Composable
internal fun EmailVerificationView(
    coordinator: EmailCoordinator,
    totalFeatures: Int,
    currentFeatureIndex: Int,
    onClose: (() -> Unit)? = null,
    onBack: () -> Unit,
) {
    // Each collectAsState subscribes for as long as this composable stays composed; reading a
    // delegated value in the body makes that part recompose when the coordinator emits a new
    // value.
    val email by coordinator.email.collectAsState()
    // showOTPInput selects the phase: false shows the email field and Send button, true shows the
    // email summary row, code input, Resend and Verify buttons.
    val showOTPInput by coordinator.showOTPInput.collectAsState()
    // codeSize feeds the description text, the OTP field length and the Verify enable check, so
    // all three stay in step when it changes.
    val codeSize by coordinator.codeSize.collectAsState()
    val isLoading by coordinator.isLoading.collectAsState()
    val errorMessage by coordinator.errorMessage.collectAsState()
    // countdown is compared with zero in the email phase; any value above zero disables sending
    // and switches the button label to the waiting text.
    val countdown by coordinator.countdown.collectAsState()
    val isResendAllowed by coordinator.isResendAllowed.collectAsState()
    // A pre-filled email disables the text field and hides its clear icon, so in that case the
    // user can only send to the given address.
    val isEmailPreFilled by coordinator.isEmailPreFilled.collectAsState()

    // Local OTP state
    var otpCode by remember { mutableStateOf("") }
    // The controller can be null when no software keyboard controller is available, which is why
    // onDone uses a safe call to hide it.
    val keyboardController = LocalSoftwareKeyboardController.current
    // Sandbox mode: show informational hints.
    val isSandbox = remember { DiditSdk.sessionStepData?.isSandbox == true }

    // MARK: - Error Dialog

    if (errorMessage != null && showOTPInput) {
        // The dialog is shown only in the code phase; the same errorMessage during email entry is
        // drawn inline instead, so one message never appears twice. Tapping outside and pressing
        // OK do the same thing: clear the typed code and call dismissError, so after a failed
        // check the user types the code again into an empty field.
        SdkAlertDialog(
            onDismissRequest = {
                otpCode = ""
                coordinator.dismissError()
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        otpCode = ""
                        coordinator.dismissError()
                    },
                ) {
                    // This label is a fixed literal, unlike the headings and button texts on this
                    // screen, which come from string resources.
                    Text("OK")
                }
            },
            icon = {
                Icon(
                    imageVector = Icons.Default.Warning,
                    contentDescription = null,
                )
            },
            title = {
                Text(
                    text = errorMessage ?: "",
                )
            },
        )
    }

    // MARK: - Main Content Layout

    ScreenContainer(
        modifier = Modifier.imePadding()
            .padding(horizontal = DiditDimensions.spacingXL)
            .verticalScroll(rememberScrollState()),
        content = {
            FeatureStepsHeader(
                currentStep = currentFeatureIndex + 1,
                totalSteps = totalFeatures,
                onBack = if (showOTPInput) {
                    { otpCode = ""; coordinator.goBackToInput() }
                } else {
                    // In the email phase the header gets no back action. In the code phase back
                    // clears the typed code and returns to email entry through goBackToInput.
                    null
                },
                onClose = onClose,
            )

            Spacer(modifier = Modifier.height(DiditDimensions.spacingXL))

            // Title
            Text(
                text = stringResource(R.string.email_title),
                style = DiditTypography.title,
                color = ThemeManager.primary,
            )

            Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))

            // Description — changes based on phase
            val description = if (showOTPInput) {
                // codeSize is passed as the format argument of the description string. For
                // example, with codeSize = 6 the placeholder becomes 6.
                stringResource(
                    R.string.email_description_enter_code,
                    codeSize,
                )
            } else {
                // The email-phase description takes no format argument, unlike the code-phase text
                // above.
                stringResource(R.string.email_description)
            }
            Text(
                text = description,
                style = DiditTypography.body,
                color = ThemeManager.secondary,
            )

            Spacer(modifier = Modifier.height(DiditDimensions.spacingXL))

            // MARK: - Phase 1: Email Input

            if (!showOTPInput) {
                // Email field
                TextField(
                    value = email,
                    onValueChange = { coordinator.updateEmail(it) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isLoading && !isEmailPreFilled,
                    placeholder = {
                        Text("Email")
                    },
                    trailingIcon = {
                        // Clear button, only while the email is editable and not empty
                        if (email.isNotEmpty() && !isEmailPreFilled) {
                            // Clearing sets the coordinator's email to an empty string; on the
                            // next recomposition email.isNotEmpty() fails, so this icon disappears
                            // by itself.
                            IconButton(
                                onClick = { coordinator.updateEmail("") },
                            ) {
                                Icon(
                                    imageVector = Icons.Default.Clear,
                                    contentDescription = "Clear",
                                    tint = ThemeManager.secondary.copy(alpha = 0.5f),
                                    modifier = Modifier.size(20.dp),
                                )
                            }
                        }
                    },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Email,
                        imeAction = ImeAction.Done,
                    ),
                    keyboardActions = KeyboardActions(
                        onDone = {
                            keyboardController?.hide()
                            if (coordinator.isValidEmail()) {
                                // The Done key hides the keyboard first, then sends only if the
                                // coordinator accepts the address; with an invalid address it just
                                // closes the keyboard and nothing is sent.
                                coordinator.sendCode()
                            }
                        },
                    ),
                    singleLine = true,
                    shape = RoundedCornerShape(ThemeManager.radiusButton),
                    colors = TextFieldDefaults.colors(
                        focusedTextColor = ThemeManager.pillText,
                        unfocusedTextColor = ThemeManager.pillText,
                        disabledTextColor = ThemeManager.pillText.copy(alpha = 0.5f),
                        focusedContainerColor = ThemeManager.surface2,
                        unfocusedContainerColor = ThemeManager.surface2,
                        disabledContainerColor = ThemeManager.surface2,
                        cursorColor = ThemeManager.button1,
                        focusedIndicatorColor = ThemeManager.surface2,
                        unfocusedIndicatorColor = ThemeManager.surface2,
                        disabledIndicatorColor = ThemeManager.surface2,
                    ),
                )

                // Sandbox hint
                if (isSandbox) {
                    // isSandbox is remembered with no key, so it is read from the session data
                    // once when this composable enters composition and is not re-read while the
                    // screen stays composed.
                    Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))
                    // The email-phase note uses InfoNote's default arguments, while the code-phase
                    // note below passes Modifier and true explicitly.
                    InfoNote(stringResource(R.string.sandbox_any_value_email))
                }

                // Inline error
                if (errorMessage != null && !showOTPInput) {
                    // The inline error appears as a small caption directly under the field, only
                    // in the email phase; the code phase uses the modal dialog above.
                    Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))
                    Text(
                        text = errorMessage ?: "",
                        style = DiditTypography.smallCaption,
                        color = Color(0xFFE53E3E),
                    )
                }
            }

            // MARK: - Phase 2: OTP Verification

            if (showOTPInput) {
                // Info box with email + Change button
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .background(ThemeManager.surface2, RoundedCornerShape(DiditDimensions.radiusPanel))
                        .padding(horizontal = DiditDimensions.spacingSM),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM),
                ) {
                    // The email summary row has a fixed 48dp height holding a leading icon, the
                    // address and the edit button, spaced by spacingSM.
                    Icon(
                        painter = painterResource(R.drawable.ic_feature_email),
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = ThemeManager.secondary,
                    )

                    // weight(1f) gives the address all width left after the two icons, and one
                    // line with an ellipsis keeps a long address from pushing the edit button out
                    // of the row.
                    Text(
                        text = email,
                        style = DiditTypography.bodyMedium,
                        color = ThemeManager.secondary,
                        modifier = Modifier.weight(1f),
                        maxLines = 1,
                        overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
                    )

                    // Change button
                    IconButton(
                        onClick = {
                            otpCode = ""
                            coordinator.goBackToInput()
                        },
                        modifier = Modifier.size(24.dp),
                    ) {
                        // Edit does the same as the header back action in this phase: it clears
                        // the typed code and calls goBackToInput.
                        Icon(
                            imageVector = Icons.Default.Edit,
                            contentDescription = "Edit email",
                            tint = ThemeManager.secondary,
                            modifier = Modifier.size(16.dp),
                        )
                    }
                }

                Spacer(modifier = Modifier.height(DiditDimensions.spacingXL))

                // OTP code input with auto-submit
                OTPCodeInput(
                    code = otpCode,
                    onCodeChange = { otpCode = it },
                    codeLength = codeSize,
                    onCodeComplete = { code ->
                        if (!isLoading) {
                            // Auto-submit is skipped while a request is in flight, so a code
                            // completed during loading is not sent; otpCode still holds it, and
                            // the Verify button can submit it once loading ends.
                            coordinator.verifyCode(code)
                        }
                    },
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                )

                // Sandbox hint
                if (isSandbox) {
                    Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))
                    // The code-phase sandbox note passes true as InfoNote's third argument, which
                    // the email-phase note leaves at its default.
                    InfoNote(stringResource(R.string.sandbox_any_value_email_code), Modifier, true)
                }
            }

            Spacer(modifier = Modifier.weight(1f))
            ButtonSeparator(DiditDimensions.spacingXL)

            Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))

            // Primary action button
            if (!showOTPInput) {
                // Label priority is loading, then countdown, then the plain send text. For example
                // isLoading false with countdown 30 picks the "send code in" text filled with
                // formattedCountdown().
                val actionText = when {
                    isLoading -> stringResource(R.string.email_sending_code)
                    // countdown is read in this branch, so each countdown emission recomposes here
                    // and formattedCountdown() is called again for the new label.
                    countdown > 0 -> stringResource(
                        R.string.email_send_code_in,
                        coordinator.formattedCountdown(),
                    )
                    else -> stringResource(R.string.email_send_code)
                }
                // The button is enabled only when the coordinator accepts the email, nothing is
                // loading and countdown is zero or below; countdown 1 still keeps it disabled.
                PrimaryButton(
                    text = actionText,
                    onClick = { coordinator.sendCode() },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = coordinator.isValidEmail() && !isLoading && countdown <= 0,
                    loading = isLoading,
                )
            } else {
                // Resend button
                val resendText = if (isResendAllowed) {
                    // The Resend label depends on isResendAllowed, not on countdown directly;
                    // while resend is not allowed, the waiting text still shows
                    // formattedCountdown().
                    stringResource(R.string.email_resend)
                } else {
                    // formattedCountdown() is the format argument of the waiting text, the same
                    // call the email-phase button uses for its countdown label.
                    stringResource(
                        R.string.email_resend_in,
                        coordinator.formattedCountdown(),
                    )
                }
                // Resend clears the typed code before calling resendCode, so a partly entered code
                // for the earlier request is not left in the field for the new one. It is enabled
                // only when resend is allowed and nothing is loading.
                SecondaryButton(
                    text = resendText,
                    onClick = {
                        otpCode = ""
                        coordinator.resendCode()
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = isResendAllowed && !isLoading,
                )

                // The Verify button below is the manual path beside auto-submit: it sends otpCode
                // as typed and is enabled only when its length equals codeSize exactly (for
                // example 6 of 6 characters) and nothing is loading.
                Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))

                // Verify button
                PrimaryButton(
                    text = stringResource(R.string.email_verify),
                    onClick = { coordinator.verifyCode(otpCode) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = otpCode.length == codeSize && !isLoading,
                    loading = isLoading,
                )
            }

            Spacer(modifier = Modifier.height(DiditDimensions.spacingXL))

            // Powered by logo
            PoweredByView(Modifier.fillMaxWidth())

            Spacer(modifier = Modifier.height(DiditDimensions.spacingLG))
        },
    )
}
