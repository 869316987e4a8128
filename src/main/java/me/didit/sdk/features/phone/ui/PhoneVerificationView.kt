/*
 * Renders the phone verification step in two modes, switched by the coordinator's showOTPInput
 * flag: first entering a number with its country, then typing the code sent to it. All flow state
 * is read from PhoneCoordinator StateFlows collected as Compose state. User actions go back
 * through coordinator calls such as updatePhoneNumber, sendCode, verifyCode, resendCode and
 * goBackToInput. The view itself keeps only the typed code and whether the country picker or the
 * channel selector is open. Errors appear as a dialog in code mode and as red text under the field
 * in number mode.
 */
package me.didit.sdk.features.phone.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import me.didit.sdk.DiditSdk
import me.didit.sdk.R
import me.didit.sdk.core.utils.CountryUtils
import me.didit.sdk.features.phone.PhoneCoordinator
import me.didit.sdk.features.phone.SmsUserConsentEffect
import me.didit.sdk.features.phone.components.ChannelSelector
import me.didit.sdk.features.phone.components.PhoneCountryPicker
import me.didit.sdk.features.phone.components.channelIconRes
import me.didit.sdk.features.poa.ui.InfoNote
import me.didit.sdk.models.session.PhoneChannel
import me.didit.sdk.ui.components.ButtonSeparator
import me.didit.sdk.ui.components.FeatureStepsHeader
import me.didit.sdk.ui.components.OTPCodeInput
import me.didit.sdk.ui.components.PoweredByView
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.components.RemoteFlagView
import me.didit.sdk.ui.components.ScreenContainer
import me.didit.sdk.ui.components.SdkAlertDialog
import me.didit.sdk.ui.components.SecondaryButton
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * currentFeatureIndex is zero-based and is shown one-based in the header, e.g. index 0 of 3 is
 * passed on as 1 and 3. onClose may be null and is handed to the header unchanged.
 */
@Composable
internal fun PhoneVerificationView(
    coordinator: PhoneCoordinator,
    totalFeatures: Int,
    currentFeatureIndex: Int,
    onClose: (() -> Unit)? = null,
    onBack: () -> Unit
) {
    // Each flow is collected for as long as the view is composed. An emission from any of them
    // recomposes the view, which re-runs checks such as coordinator.isValidPhone().
    val phoneNumber by coordinator.phoneNumber.collectAsState()
    val countryCallingCode by coordinator.countryCallingCode.collectAsState()
    val countryAlpha2Code by coordinator.countryAlpha2Code.collectAsState()
    val selectedChannel by coordinator.selectedChannel.collectAsState()
    val availableChannels by coordinator.availableChannels.collectAsState()
    val showOTPInput by coordinator.showOTPInput.collectAsState()
    val codeSize by coordinator.codeSize.collectAsState()
    val sendAttempt by coordinator.sendAttempt.collectAsState()
    val isSendingCode by coordinator.isSendingCode.collectAsState()
    val isVerifyingCode by coordinator.isVerifyingCode.collectAsState()
    val errorMessage by coordinator.errorMessage.collectAsState()
    val countdown by coordinator.countdown.collectAsState()
    val canResend by coordinator.canResend.collectAsState()
    val isPhonePreFilled by coordinator.isPhonePreFilled.collectAsState()

    // The typed code lives here, not in the coordinator. Every path in this view that goes back,
    // resends or dismisses an error clears it, and the SMS consent effect overwrites it.
    var otpCode by remember { mutableStateOf("") }
    var showCountryPicker by remember { mutableStateOf(false) }
    var showChannelSelector by remember { mutableStateOf(false) }
    // Can be null when no software keyboard controller is available, which is why the Done action
    // uses a safe call.
    val keyboardController = LocalSoftwareKeyboardController.current

    // Read once and kept across recompositions, so later changes to DiditSdk.sessionStepData are
    // not seen while the view stays composed. Null data means the session is treated as not
    // sandbox and as having no country restriction.
    val data = remember { DiditSdk.sessionStepData }
    val isSandbox = data?.isSandbox ?: false

    // When country restrictions are present, only restrictions.allowedCountryCodes() is offered.
    // With null data, a null phoneAllowedChannels or no restrictions, every country that
    // CountryUtils lists with a calling code is offered, keeping only the code from each pair.
    val allowedCountries = remember(data) {
        val restrictions = data?.phoneAllowedChannels
        if (restrictions != null && restrictions.hasCountryRestrictions) {
            restrictions.allowedCountryCodes()
        } else {
            CountryUtils.getAllCountriesWithCallingCodes().map { it.first }
        }
    }

    // SMS User Consent: receives the verification code and fills it in
    if (!isSandbox && sendAttempt > 0 && selectedChannel == PhoneChannel.SMS) {
        // Active only outside sandbox, after at least one send, and on the SMS channel.
        // sendAttempt is passed as armKey and codeSize as the expected length. A code it delivers
        // replaces whatever otpCode held.
        SmsUserConsentEffect(
            armKey = sendAttempt,
            codeLength = codeSize,
            onCode = { code -> otpCode = code }
        )
    }

    // Error dialog
    if (errorMessage != null && showOTPInput) {
        // Shown only in code mode. Both the OK button and outside dismissal clear the typed code
        // before calling coordinator.dismissError(), so code entry starts empty once the error is
        // gone.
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
                    }
                ) {
                    Text(text = stringResource(R.string.common_ok))
                }
            },
            title = {
                Text(
                    text = stringResource(R.string.common_error),
                    style = DiditTypography.title,
                    color = ThemeManager.primary
                )
            },
            text = {
                Text(text = errorMessage ?: "")
            }
        )
    }

    // Country picker
    if (showCountryPicker) {
        // onSelect only calls coordinator.selectCountry. The picker itself calls onDismiss right
        // after onSelect, which sets showCountryPicker to false and closes it.
        PhoneCountryPicker(
            allowedCountryCodes = allowedCountries,
            selectedAlpha2 = countryAlpha2Code,
            onSelect = { alpha2 ->
                coordinator.selectCountry(alpha2)
            },
            onDismiss = { showCountryPicker = false }
        )
    }

    // Channel selector
    if (showChannelSelector) {
        // Nothing in onSelect closes the selector. It stays open until ChannelSelector calls
        // onDismiss, which resets showChannelSelector.
        ChannelSelector(
            channels = availableChannels,
            selectedChannel = selectedChannel,
            onSelect = { channel -> coordinator.selectChannel(channel) },
            onDismiss = { showChannelSelector = false }
        )
    }

    // imePadding keeps the content clear of the on-screen keyboard, and the scroll state lets the
    // content scroll when it no longer fits above the keyboard.
    ScreenContainer(
        modifier = Modifier
            .imePadding()
            .padding(horizontal = DiditDimensions.spacingXL)
            .verticalScroll(rememberScrollState())
    ) {
        // The header's back action exists only in code mode, where it clears the typed code and
        // returns to number entry. In number mode null is passed instead.
        FeatureStepsHeader(
            currentFeatureIndex + 1,
            totalFeatures,
            if (showOTPInput) { { otpCode = ""; coordinator.goBackToInput() } } else null,
            onClose
        )

        Spacer(modifier = Modifier.height(DiditDimensions.spacingXL))

        // Title
        Text(
            text = stringResource(R.string.phone_title),
            style = DiditTypography.title,
            color = ThemeManager.primary
        )

        Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))

        // Description
        Text(
            text = if (showOTPInput) {
                // codeSize fills the resource's format argument, so the prompt states the current
                // code length.
                stringResource(R.string.phone_description_enter_code, codeSize)
            } else {
                stringResource(R.string.phone_description)
            },
            style = DiditTypography.body,
            color = ThemeManager.secondary
        )

        Spacer(modifier = Modifier.height(DiditDimensions.spacingXL))

        // The row's height is its children's intrinsic minimum, so fillMaxHeight on the pill makes
        // it as tall as the text field. The pill and the field are both disabled while a code is
        // being sent or when the number was pre-filled.
        if (!showOTPInput) {
            // Phone input mode
            // Country pill + phone number field
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM)
            ) {
                // Country picker button
                Row(
                    modifier = Modifier
                        .fillMaxHeight()
                        .background(
                            ThemeManager.surface2,
                            RoundedCornerShape(ThemeManager.radiusButton)
                        )
                        .clickable(
                            enabled = !isSendingCode && !isPhonePreFilled,
                            onClick = { showCountryPicker = true }
                        )
                        .padding(horizontal = DiditDimensions.spacingLG),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD)
                ) {
                    // The flag receives the code lowercased, e.g. "ES" becomes "es".
                    RemoteFlagView(
                        countryCode = countryAlpha2Code.lowercase(),
                        modifier = Modifier.size(24.dp)
                    )
                    // The plus sign is added here, e.g. calling code "34" is shown as "+34".
                    Text(
                        text = "+$countryCallingCode",
                        style = DiditTypography.body,
                        color = ThemeManager.pillText
                    )
                    Icon(
                        imageVector = Icons.Default.KeyboardArrowDown,
                        contentDescription = "Select country",
                        modifier = Modifier.size(17.dp),
                        tint = ThemeManager.pillText
                    )
                }

                // The field shows coordinator.phoneNumber and sends each keystroke to
                // updatePhoneNumber, so whatever value the coordinator stores is what appears.
                OutlinedTextField(
                    value = phoneNumber,
                    onValueChange = { coordinator.updatePhoneNumber(it) },
                    modifier = Modifier.weight(1f),
                    enabled = !isSendingCode && !isPhonePreFilled,
                    singleLine = true,
                    placeholder = {
                        Text(text = stringResource(R.string.phone_placeholder))
                    },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Phone,
                        imeAction = ImeAction.Done
                    ),
                    keyboardActions = KeyboardActions(
                        onDone = {
                            keyboardController?.hide()
                            if (coordinator.isValidPhone()) {
                                // Done hides the keyboard first and sends only if
                                // coordinator.isValidPhone() is true; with an invalid number it
                                // just closes the keyboard.
                                coordinator.sendCode()
                            }
                        }
                    ),
                    shape = RoundedCornerShape(ThemeManager.radiusButton),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = ThemeManager.pillText,
                        unfocusedTextColor = ThemeManager.pillText,
                        disabledTextColor = ThemeManager.pillText.copy(alpha = 0.5f),
                        focusedContainerColor = ThemeManager.surface2,
                        unfocusedContainerColor = ThemeManager.surface2,
                        disabledContainerColor = ThemeManager.surface2,
                        cursorColor = ThemeManager.button1,
                        focusedBorderColor = ThemeManager.surface2,
                        unfocusedBorderColor = ThemeManager.surface2,
                        disabledBorderColor = ThemeManager.surface2
                    )
                )
            }

            // Sandbox sessions get a note under the field in number mode; code mode shows its own
            // separate note.
            if (isSandbox) {
                Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))
                InfoNote(text = stringResource(R.string.sandbox_any_value_phone))
            }

            // Error message in input mode
            if (errorMessage != null && !showOTPInput) {
                // Uses a fixed red rather than a theme colour. The null check on errorMessage
                // decides whether this text and its spacer appear at all.
                Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))
                Text(
                    text = errorMessage ?: "",
                    style = DiditTypography.smallCaption,
                    color = Color(0xFFE53E3E)
                )
            }
        } else {
            // OTP verification mode
            // Phone number pill + change button
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .background(
                        ThemeManager.surface2,
                        RoundedCornerShape(DiditDimensions.radiusPanel)
                    )
                    .padding(horizontal = DiditDimensions.spacingSM),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM)
            ) {
                // Code mode replaces the editable row with a fixed 48dp pill that shows the number
                // being verified.
                Icon(
                    painter = painterResource(R.drawable.ic_feature_phone),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = ThemeManager.secondary
                )

                // formatPhoneForDisplay() runs on every recomposition. Long numbers are cut to one
                // line with an ellipsis, and weight(1f) keeps room for the change button.
                Text(
                    text = coordinator.formatPhoneForDisplay(),
                    style = DiditTypography.bodyMedium,
                    color = ThemeManager.secondary,
                    modifier = Modifier.weight(1f),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )

                // Same effect as the header's back action: clear the typed code, then call
                // coordinator.goBackToInput().
                IconButton(
                    onClick = {
                        otpCode = ""
                        coordinator.goBackToInput()
                    },
                    modifier = Modifier.size(32.dp)
                ) {
                    Text(
                        text = stringResource(R.string.phone_change),
                        style = DiditTypography.smallCaption
                    )
                }
            }

            Spacer(modifier = Modifier.height(DiditDimensions.spacingXL))

            // OTP code input
            OTPCodeInput(
                code = otpCode,
                onCodeChange = { otpCode = it },
                codeLength = codeSize,
                onCodeComplete = { completedCode ->
                    if (!isVerifyingCode) {
                        // Skipped while a verification is running, so a code completed during one
                        // does not start a second. The Verify button is disabled at that time as
                        // well.
                        coordinator.verifyCode(completedCode)
                    }
                },
                smsAutofill = selectedChannel == PhoneChannel.SMS,
                modifier = Modifier.align(Alignment.CenterHorizontally)
            )

            if (isSandbox) {
                Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))
                InfoNote(
                    text = stringResource(R.string.sandbox_any_value_phone_code),
                    centered = true
                )
            }
        }

        Spacer(modifier = Modifier.weight(1f))

        ButtonSeparator(DiditDimensions.spacingXL)

        Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))

        // canSend needs a valid number, no send in progress and a countdown of zero or less. For
        // example, a countdown of 12 leaves the button disabled and shows a waiting label.
        if (!showOTPInput) {
            // Phone Input mode buttons
            val canSend = coordinator.isValidPhone() && !isSendingCode && countdown <= 0

            // Label priority is the sending text first, then the countdown label, then the plain
            // label. The last two include selectedChannel.displayName, and the countdown label
            // also includes coordinator.formattedCountdown().
            val sendText = when {
                isSendingCode -> stringResource(R.string.phone_sending_code)
                countdown > 0 -> {
                    val channelName = selectedChannel.displayName
                    stringResource(R.string.phone_send_code_in, channelName, coordinator.formattedCountdown())
                }
                else -> {
                    val channelName = selectedChannel.displayName
                    stringResource(R.string.phone_send_code, channelName)
                }
            }

            // The disabled colours equal the enabled ones, so only the 0.5 alpha applied when
            // canSend is false shows that the button cannot be pressed.
            Button(
                onClick = { coordinator.sendCode() },
                enabled = canSend && !isSendingCode,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(DiditDimensions.buttonHeight)
                    .alpha(if (canSend) 1f else 0.5f),
                shape = RoundedCornerShape(ThemeManager.radiusButton),
                colors = ButtonDefaults.buttonColors(
                    containerColor = ThemeManager.button1,
                    contentColor = ThemeManager.buttonText1,
                    disabledContainerColor = ThemeManager.button1,
                    disabledContentColor = ThemeManager.buttonText1
                )
            ) {
                // While sending, the spinner replaces both the channel icon and the label.
                if (isSendingCode) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        color = ThemeManager.buttonText1,
                        strokeWidth = 2.5.dp
                    )
                } else {
                    // The icon follows selectedChannel through channelIconRes, so it matches the
                    // channel named in the label.
                    Icon(
                        painter = painterResource(channelIconRes(selectedChannel)),
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = ThemeManager.buttonText1
                    )
                    Spacer(modifier = Modifier.width(DiditDimensions.spacingSM))
                    Text(
                        text = sendText,
                        style = DiditTypography.button
                    )
                }
            }

            // Alternative channel button
            if (availableChannels.size > 1) {
                Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))

                // Picks the first channel other than the selected one for the icon, e.g. [A, B]
                // with A selected gives B. last() is reached only when every entry equals
                // selectedChannel.
                val alternateChannel = availableChannels.firstOrNull { it != selectedChannel }
                    ?: availableChannels.last()

                // Opens the channel selector rather than switching the channel directly. It is
                // disabled while the number is invalid, a send is running, or any error message is
                // set.
                SecondaryButton(
                    text = stringResource(R.string.phone_choose_another_method),
                    onClick = { showChannelSelector = true },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = coordinator.isValidPhone() && !isSendingCode && errorMessage == null,
                    leadingIcon = {
                        Icon(
                            painter = painterResource(channelIconRes(alternateChannel)),
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                            tint = ThemeManager.buttonText2
                        )
                    }
                )
            }
        } else {
            // OTP mode buttons : Resend + Verify
            val canResendCode = canResend && !isVerifyingCode
            // Verify needs exactly codeSize characters: with codeSize 6, 6 characters enable it
            // and 5 leave it disabled. A running verification also disables it.
            val canVerifyCode = otpCode.length == codeSize && !isVerifyingCode

            // While canResend is false, the label shows coordinator.formattedCountdown();
            // canResend itself is decided by the coordinator.
            val resendText = if (canResend) {
                stringResource(R.string.phone_resend)
            } else {
                stringResource(R.string.phone_resend_in, coordinator.formattedCountdown())
            }

            // Resend clears the typed code before calling coordinator.resendCode(). It is disabled
            // during verification even when canResend is true.
            SecondaryButton(
                text = resendText,
                onClick = {
                    otpCode = ""
                    coordinator.resendCode()
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = canResendCode
            )

            Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))

            // Sends otpCode exactly as typed. loading follows isVerifyingCode, the same flag that
            // disables the button through canVerifyCode.
            PrimaryButton(
                text = stringResource(R.string.phone_verify),
                onClick = { coordinator.verifyCode(otpCode) },
                modifier = Modifier.fillMaxWidth(),
                enabled = canVerifyCode,
                loading = isVerifyingCode
            )
        }

        // Powered by footer
        Spacer(modifier = Modifier.height(DiditDimensions.spacingXL))

        PoweredByView(
            modifier = Modifier.fillMaxWidth()
        )

        Spacer(modifier = Modifier.height(DiditDimensions.spacingLG))
    }
}
