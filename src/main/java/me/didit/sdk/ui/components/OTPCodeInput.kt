/*
 * Shows a one-time-code entry as a row of digit cells drawn over a nearly invisible text field,
 * which is what actually receives typing, pastes and optional SMS autofill. Typed or pasted text
 * and autofill fills are both filtered through sanitizeOtpDigits or extractOtpCode before they
 * reach onCodeChange, so reported values are ASCII digits only and never longer than codeLength.
 * The caller holds the code string: this composable reports changes and draws whatever value it is
 * given. Two effects manage focus, one for the initial autoFocus and one that refocuses after a
 * full code is cleared and reports completion.
 */
package me.didit.sdk.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.AutofillNode
import androidx.compose.ui.autofill.AutofillType
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalAutofill
import androidx.compose.ui.platform.LocalAutofillTree
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.delay

import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Accessible single-field OTP input with SMS autofill integration.
 * Invisible TextField captures input; [DigitBox] cells provide visual feedback.
 *
 * @param code Current code value.
 * @param onCodeChange Called when the code changes.
 * @param codeLength Number of digits expected (default: 6).
 * @param onCodeComplete Called when all digits are filled.
 * @param autoFocus Request focus on first composition.
 * @param smsAutofill Enable SMS autofill via autofill framework.
 * @param modifier Modifier applied to the container.
 */
@Composable
fun OTPCodeInput(
    code: String,
    onCodeChange: (String) -> Unit,
    codeLength: Int = 6,
    onCodeComplete: ((String) -> Unit)? = null,
    autoFocus: Boolean = true,
    smsAutofill: Boolean = false,
    modifier: Modifier = Modifier,
) {
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current

    // Holds the length seen on the previous run of the code effect, so that effect can tell a full
    // code being cleared (6 to 0) from an already partial code being cleared (3 to 0, which does
    // not refocus).
    var previousCodeLength by remember { mutableIntStateOf(code.length) }
    // The autofill node is remembered across recompositions, so its onFill lambda would otherwise
    // keep the first callback; reading through this updated state makes a fill call the latest
    // onCodeChange.
    val currentOnCodeChange by rememberUpdatedState(onCodeChange)

    // Autofill logic
    val autofill = if (smsAutofill) LocalAutofill.current else null
    val autofillNode = if (smsAutofill) {
        // Keyed on codeLength, so a new length builds a node that extracts with the new length. A
        // fill first looks for exactly codeLength digits bounded by non-digits, for example "Code
        // 123456." gives "123456"; with no such run it falls back to the first codeLength digits
        // anywhere in the text.
        val node = remember(codeLength) {
            AutofillNode(
                autofillTypes = listOf(AutofillType.SmsOtpCode),
                onFill = { filledText ->
                    val rawToUse = extractOtpCode(filledText, codeLength)
                        ?: sanitizeOtpDigits(filledText, codeLength)
                    currentOnCodeChange(rawToUse)
                }
            )
        }
        val autofillTree = LocalAutofillTree.current
        // Adds the node to the autofill tree while composed and removes it by id on dispose or
        // when the node is rebuilt, so a replaced node does not stay registered.
        DisposableEffect(node) {
            autofillTree += node
            onDispose { autofillTree.children.remove(node.id) }
        }
        node
    } else null

    // Waits 300 ms before the first focus request. Exceptions from requestFocus or show are
    // swallowed, so a failed focus leaves the field unfocused instead of crashing.
    LaunchedEffect(autoFocus) {
        // Small delay to ensure Composition is stabilized before focusing
        if (autoFocus) {
            delay(300)
            try {
                focusRequester.requestFocus()
                keyboardController?.show()
            } catch (e: Exception) {
                // Focus failures are ignored
            }
        }
    }

    // Refocus after a full code was cleared, and report completion when all digits are filled
    LaunchedEffect(code) {
        // Refocuses only on a transition from full to empty. previousCodeLength is updated at the
        // end of every run, so with an initially empty code it starts at 0 and no refocus happens.
        if (code.isEmpty() && previousCodeLength == codeLength) {
            delay(100)
            try {
                focusRequester.requestFocus()
                keyboardController?.show()
            } catch (e: Exception) {
                // Focus failures are ignored
            }
        }
        // Keyed on code, so completion is reported once each time code changes to a full-length
        // value, not on every recomposition.
        if (code.length == codeLength) {
            onCodeComplete?.invoke(code)
        }
        previousCodeLength = code.length
    }

    Box(
        modifier = modifier
            .then(
                if (autofillNode != null) {
                    // Stores window bounds on each layout. The focus handler only talks to
                    // autofill once this box is set, so focus changes before the first layout are
                    // not forwarded.
                    Modifier.onGloballyPositioned { coordinates ->
                        autofillNode.boundingBox = coordinates.boundsInWindow()
                    }
                } else {
                    Modifier
                }
            )
    ) {
        // The actual input field caputures hardware/software keyboard events
        BasicTextField(
            value = code,
            onValueChange = { newValue ->
                // Filter and set clean code
                val cleanValue = sanitizeOtpDigits(newValue, codeLength)
                if (cleanValue != code) {
                    // Reports only when the filtered value differs from the current code. For
                    // example, typing "a" after "12" gives "12a", which filters back to "12", so
                    // no callback fires.
                    onCodeChange(cleanValue)
                }
            },
            modifier = Modifier
                .focusRequester(focusRequester)
                .size(1.dp) // Hidden field, tiny size
                .alpha(0.01f) // Nearly transparent
                .onFocusChanged { focusState ->
                    if (autofill != null && autofillNode?.boundingBox != null) {
                        if (focusState.isFocused) {
                            // Gaining focus requests autofill for the node and losing focus
                            // cancels it. Both calls use the deprecated autofill API, hence the
                            // suppressions.
                            @Suppress("DEPRECATION")
                            autofill.requestAutofillForNode(autofillNode)
                        } else {
                            @Suppress("DEPRECATION")
                            autofill.cancelAutofillForNode(autofillNode)
                        }
                    }
                },
            keyboardOptions = KeyboardOptions(
                autoCorrect = false,
                keyboardType = if (smsAutofill) KeyboardType.Number else KeyboardType.NumberPassword,
                imeAction = ImeAction.Done
            ),
            singleLine = true
        )

        // Digits are always laid out left to right
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            // The cells do not take input themselves, so a click anywhere on the row moves focus
            // to the text field and shows the keyboard.
            Row(
                modifier = Modifier.clickable {
                    try {
                        focusRequester.requestFocus()
                        keyboardController?.show()
                    } catch (e: Exception) {
                        // Focus failures are ignored
                    }
                },
                horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM)
            ) {
                // Draws one cell per expected digit. The active cell is the one at index
                // code.length, which is the next to fill, so a full code has no active cell.
                // isFocused is passed as true regardless of the field's real focus state.
                for (index in 0 until codeLength) {
                    DigitBox(
                        digit = code.getOrNull(index),
                        isActive = code.length == index,
                        isFocused = true
                    )
                }
            }
        }
    }
}

/** Find OTP digits in free-form text, requiring boundaries on both sides to avoid chunking longer numeric sequences. */
fun extractOtpCode(text: String, length: Int): String? {
    // The lookbehind and lookahead reject runs that touch other digits: with length 6, "1234567"
    // gives null, while "code 123456 now" gives "123456". Only the first match is returned.
    val pattern = Regex("(?<!\\d)\\d{$length}(?!\\d)")
    return pattern.find(text)?.value
}

/**
 * Keeps only the characters '0' to '9', so other Unicode digits are dropped, and then truncates to
 * length. Text with no digits gives an empty string.
 */
fun sanitizeOtpDigits(raw: String, length: Int): String =
    raw.filter { it in '0'..'9' }.take(length)

@Composable
private fun DigitBox(
    digit: Char?,
    isActive: Boolean,
    isFocused: Boolean
) {
    // Only the active cell gets a button1 border of 2 dp. Other cells get a 1 dp border in
    // surface2, the same colour as their background, so the border blends in.
    val borderColor = when {
        isActive && isFocused -> ThemeManager.button1
        else -> ThemeManager.surface2
    }
    val borderWidth = if (isActive && isFocused) 2.dp else 1.dp

    Box(
        modifier = Modifier
            .size(44.dp, 52.dp)
            .background(
                color = ThemeManager.surface2,
                shape = RoundedCornerShape(ThemeManager.radiusButton)
            )
            .border(
                width = borderWidth,
                color = borderColor,
                shape = RoundedCornerShape(ThemeManager.radiusButton)
            ),
        contentAlignment = Alignment.Center
    ) {
        // A filled cell shows its digit, the empty active cell shows a 2 by 24 dp caret bar, and
        // any other empty cell stays blank.
        if (digit != null) {
            Text(
                text = digit.toString(),
                color = ThemeManager.pillText,
                style = TextStyle(
                    fontSize = 27.sp,
                    fontFamily = FontFamily.Default,
                    fontWeight = FontWeight.Light
                )
            )
        } else if (isActive && isFocused) {
            Box(
                modifier = Modifier
                    .width(2.dp)
                    .height(24.dp)
                    .background(ThemeManager.button1)
            )
        }
    }
}
