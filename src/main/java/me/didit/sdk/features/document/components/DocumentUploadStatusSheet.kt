/*
 * Renders a fullscreen overlay for document upload progress, choosing what to show from an
 * UploadStatusState. DocumentUploadStatusSheet fades in whenever the state is not Idle, swallows
 * all touches, and hands the state to one private content composable per case. Uploading,
 * Processing and Advanced show a spinner with ThinkingText. Success and Advanced call their
 * callbacks on their own after a fixed delay, via LaunchedEffect. NeedBack, Error and
 * DocumentNotAllowedError wait for a button tap, and the two error layouts pick their retry label
 * from the document side.
 */
package me.didit.sdk.features.document.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import kotlinx.coroutines.delay
import me.didit.sdk.R
import me.didit.sdk.features.document.upload.UploadStatusState
import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.components.RemoteFlagView
import me.didit.sdk.ui.components.ThinkingText
import me.didit.sdk.ui.theme.DiditColors
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Keeps the processing spinner up for 500 ms, then passes the step to onAdvanced. The effect is
 * keyed on step, so a new step restarts the timer while recompositions with the same step do not
 * fire it again. If the state changes before 500 ms, the effect is cancelled and onAdvanced is
 * never called.
 */
@Composable
private fun AdvancedContent(step: SessionCurrentStep, onAdvanced: (SessionCurrentStep) -> Unit) {
    LaunchedEffect(step) { delay(500L); onAdvanced(step) }
    LoadingContent(stringResource(R.string.upload_processing))
}

/**
 * Shares ErrorContent's layout but adds a pill showing the country flag and documentType. Unlike
 * ErrorContent, it shows the message as given, with no fallback when it is empty.
 */
@Composable
private fun DocumentNotAllowedContent(
    message: String,
    documentType: String,
    countryCode: String,
    side: DocumentSide,
    onRetry: () -> Unit,
) {
    Column(
        modifier = Modifier.padding(vertical = DiditDimensions.spacingLG),
        verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingLG),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier.size(48.dp).clip(CircleShape)
                .background(DiditColors.error.copy(alpha = 0.2f)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Default.Close, null, Modifier.size(24.dp), tint = DiditColors.error)
        }
        Text(side.label, color = ThemeManager.onBackground, style = DiditTypography.headline, textAlign = TextAlign.Center)
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(12.dp))
                .background(ThemeManager.surface2)
                .padding(horizontal = DiditDimensions.spacingMD, vertical = DiditDimensions.spacingSM),
            horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The country code is lowercased before it reaches the flag view, so "ES" is passed as
            // "es".
            RemoteFlagView(
                countryCode = countryCode.lowercase(),
                modifier = Modifier.size(20.dp),
            )
            Text(documentType, color = ThemeManager.onBackground, style = DiditTypography.caption)
        }
        Text(message, color = ThemeManager.secondary, style = DiditTypography.body, textAlign = TextAlign.Center)
        Spacer(Modifier.height(DiditDimensions.spacingMD))
        // The label asks the user to rescan whichever side was rejected. The tap still goes to the
        // same onRetry for either side.
        PrimaryButton(
            text = when (side) {
                DocumentSide.FRONT -> stringResource(R.string.upload_scan_the_front)
                DocumentSide.BACK -> stringResource(R.string.upload_scan_the_back)
            },
            onClick = onRetry,
        )
    }
}

/** Fullscreen takeover shown while upload/processing is in progress (Uploading / Success / NeedBack / Error). */
@Composable
fun DocumentUploadStatusSheet(
    state: UploadStatusState,
    side: DocumentSide,
    onRetry: () -> Unit,
    onScanBack: () -> Unit,
    onComplete: (NextStepResponse) -> Unit,
    onAdvanced: (SessionCurrentStep) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Visibility depends only on the state not being Idle. When the state turns Idle, the content
    // lambda recomposes with Idle during the fade-out, so the when below renders nothing and only
    // the plain background fades away.
    AnimatedVisibility(
        visible = state !is UploadStatusState.Idle,
        enter = fadeIn(),
        exit = fadeOut(),
        modifier = modifier,
    ) {
        Box(
            // Consume every pointer event so nothing behind the sheet can be touched.
            modifier = Modifier.fillMaxSize().background(ThemeManager.background).pointerInput(Unit) {
                // The loop has no exit of its own. It ends only when the pointerInput coroutine is
                // cancelled, which happens when the Box leaves composition. Because the key is
                // Unit, the handler is not restarted on recomposition.
                awaitPointerEventScope { while (true) { awaitPointerEvent().changes.forEach { it.consume() } } }
            },
            contentAlignment = Alignment.Center,
        ) {
            // fillMaxWidth followed by widthIn caps the column at 420 dp. On a phone narrower than
            // that it spans the full width; on a tablet it stays 420 dp and the Box centres it.
            // The horizontal padding is applied inside that cap.
            Column(
                modifier = Modifier.fillMaxWidth()
                    .widthIn(max = statusContentMaxWidth)
                    .padding(horizontal = DiditDimensions.spacingXXL),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Idle is listed only for completeness, because the sheet is invisible then. The
                // else branch makes any other UploadStatusState subtype render an empty
                // background.
                when (state) {
                    is UploadStatusState.Idle -> Unit
                    is UploadStatusState.Uploading -> LoadingContent(stringResource(R.string.upload_uploading))
                    is UploadStatusState.Processing -> LoadingContent(stringResource(R.string.upload_processing))
                    is UploadStatusState.Success -> SuccessContent(state.response, onComplete)
                    is UploadStatusState.Advanced -> AdvancedContent(state.nextStep, onAdvanced)
                    is UploadStatusState.NeedBack -> NeedBackContent(onScanBack)
                    is UploadStatusState.Error -> ErrorContent(state.message, side, onRetry)
                    is UploadStatusState.DocumentNotAllowedError -> DocumentNotAllowedContent(state.message, state.documentType, state.countryCode, side, onRetry)
                    else -> Unit
                }
            }
        }
    }
}

/**
 * Upper width limit for the status column, used so text and buttons do not stretch on wide
 * screens.
 */
private val statusContentMaxWidth = 420.dp

/**
 * Layout for a failed upload: a red cross in a circle tinted at 20% alpha, the side's label as the
 * title, the message, and a retry button named for that side.
 */
@Composable
private fun ErrorContent(message: String, side: DocumentSide, onRetry: () -> Unit) {
    Column(
        modifier = Modifier.padding(vertical = DiditDimensions.spacingLG),
        verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingLG),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier.size(48.dp).clip(CircleShape)
                .background(DiditColors.error.copy(alpha = 0.2f)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Default.Close, null, Modifier.size(24.dp), tint = DiditColors.error)
        }
        Text(side.label, color = ThemeManager.onBackground, style = DiditTypography.headline, textAlign = TextAlign.Center)
        // Only an empty string triggers the fallback. A message made only of spaces is shown as it
        // is.
        Text(
            message.ifEmpty { stringResource(R.string.upload_error_unknown) },
            color = ThemeManager.secondary,
            style = DiditTypography.body,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(DiditDimensions.spacingMD))
        PrimaryButton(
            text = when (side) {
                DocumentSide.FRONT -> stringResource(R.string.upload_scan_the_front)
                DocumentSide.BACK -> stringResource(R.string.upload_scan_the_back)
            },
            onClick = onRetry,
        )
    }
}

@Composable
private fun LoadingContent(text: String) {
    // Uploading, Processing and Advanced all pass the same string array to ThinkingText, so only
    // the headline text differs between them. The array is read and copied to a list on every
    // composition.
    val processSteps = stringArrayResource(R.array.upload_thinking_document).toList()
    Column(
        modifier = Modifier.padding(vertical = DiditDimensions.spacingXL),
        verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingLG),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // No progress value is given, so the indicator is indeterminate; the track is the
        // foreground colour at 20% alpha.
        CircularProgressIndicator(
            modifier = Modifier.size(48.dp),
            color = ThemeManager.onBackground,
            strokeWidth = 4.dp,
            trackColor = ThemeManager.onBackground.copy(alpha = 0.2f),
        )
        Column(
            verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(text, color = ThemeManager.onBackground, style = DiditTypography.headline, textAlign = TextAlign.Center)
            ThinkingText(processSteps)
        }
    }
}

/**
 * Shown once the front side is accepted and a back side is still required. Nothing advances on its
 * own here; the flow moves on only when the user taps the button, which calls onScanBack.
 */
@Composable
private fun NeedBackContent(onScanBack: () -> Unit) {
    Column(
        modifier = Modifier.padding(vertical = DiditDimensions.spacingLG),
        verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingLG),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier.size(48.dp).clip(CircleShape).background(ThemeManager.button1),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Default.Check, null, Modifier.size(32.dp), tint = ThemeManager.buttonText1)
        }
        Text(stringResource(R.string.upload_front_side_verified), color = ThemeManager.onBackground, style = DiditTypography.headline, textAlign = TextAlign.Center)
        Text(stringResource(R.string.upload_scan_back_side), color = ThemeManager.secondary, style = DiditTypography.body, textAlign = TextAlign.Center)
        Spacer(Modifier.height(DiditDimensions.spacingMD))
        PrimaryButton(text = stringResource(R.string.upload_scan_back), onClick = onScanBack)
    }
}

@Composable
private fun SuccessContent(response: NextStepResponse, onComplete: (NextStepResponse) -> Unit) {
    // Waits 1500 ms, three times longer than Advanced, so the verified message can be read before
    // onComplete receives the response. The effect is keyed on response, and it is cancelled if
    // the state leaves Success before the delay ends.
    LaunchedEffect(response) {
        delay(1500L)
        onComplete(response)
    }
    Column(
        modifier = Modifier.padding(vertical = DiditDimensions.spacingXL),
        verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingLG),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier.size(48.dp).clip(CircleShape).background(ThemeManager.button1),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Default.Check, null, Modifier.size(32.dp), tint = ThemeManager.buttonText1)
        }
        Text(stringResource(R.string.upload_document_verified), color = ThemeManager.onBackground, style = DiditTypography.headline, textAlign = TextAlign.Center)
        // The automatic continuation this caption refers to is the delayed onComplete call in the
        // LaunchedEffect above; there is no button here.
        Text(stringResource(R.string.upload_continuing_automatically), color = ThemeManager.secondary, style = DiditTypography.caption, textAlign = TextAlign.Center)
    }
}
