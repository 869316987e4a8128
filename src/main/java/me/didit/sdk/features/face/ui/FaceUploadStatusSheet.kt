/*
 * Renders a full-screen overlay for the face-upload flow and picks its content from the current
 * FaceUploadState. The public composable fades the overlay in for any non-Idle state and blocks
 * touches to whatever lies beneath it. It then hands off to one of four private content
 * composables. The loading and advancing views show a spinner with rotating messages. The success
 * view and the advancing view each start a timed coroutine that calls back into the caller once it
 * expires. The error view waits for a button press that calls either onRetry or onDismiss.
 */
package me.didit.sdk.features.face.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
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
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import me.didit.sdk.R
import me.didit.sdk.features.face.models.FaceUploadState
import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.components.ThinkingText
import me.didit.sdk.ui.theme.DiditColors
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Status content shown during face upload.
 *
 * States:
 * - Idle: nothing rendered
 * - Uploading / Processing: spinner with status text and ThinkingText
 * - Success: checkmark, then calls onContinue after a short delay
 * - Error: message with a button that retries or dismisses; when the error
 *   cannot be retried and a next step is given, moves on via onAdvanced
 */
@Composable
fun FaceUploadStatusSheet(
    state: FaceUploadState,
    onRetry: () -> Unit,
    onContinue: (NextStepResponse) -> Unit,
    onAdvanced: (SessionCurrentStep) -> Unit = {},
    onDismiss: () -> Unit,
) {
    // When state turns Idle the content fades out, but the lambda already sees Idle, so the column
    // is empty while it fades.
    AnimatedVisibility(
        visible = state != FaceUploadState.Idle,
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        // Fills the screen with the theme background so the screens behind the overlay are hidden
        // while it is visible.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(ThemeManager.background)
                // Consume all pointer events
                .pointerInput(Unit) {
                    // Keyed on Unit, so this loop starts once and is not restarted on
                    // recomposition; it is cancelled when the overlay leaves composition.
                    awaitPointerEventScope {
                        // The loop never exits on its own. Every change of every pointer event is
                        // consumed, so taps and drags never reach the content under the overlay.
                        while (true) {
                            val event = awaitPointerEvent()
                            event.changes.forEach { it.consume() }
                        }
                    }
                },
            contentAlignment = Alignment.Center,
        ) {
            // widthIn after fillMaxWidth caps the column. On a 600dp-wide screen it is 420dp wide
            // and centred by the Box; on a 360dp screen it takes the full 360dp. The horizontal
            // padding is applied inside that width.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .widthIn(max = statusContentMaxWidth)
                    .padding(horizontal = DiditDimensions.spacingXXL),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                when (state) {
                    is FaceUploadState.Idle -> {}

                    is FaceUploadState.Uploading -> { LoadingContent(stringResource(R.string.face_upload_uploading)) }
                    is FaceUploadState.Processing -> { LoadingContent(stringResource(R.string.face_upload_processing)) }

                    is FaceUploadState.Success -> {
                        SuccessContent(
                            response = state.response,
                            onContinue = onContinue,
                        )
                    }

                    is FaceUploadState.Error -> {
                        // There are three outcomes. If retry is allowed, the error view gets a
                        // retry action. If retry is not allowed and there is no next step, it gets
                        // a dismiss action. Only when retry is not allowed and nextStep is
                        // non-null does the flow advance without showing the error.
                        if (state.canRetry || state.nextStep == null) {
                            ErrorContent(
                                message = state.message,
                                canRetry = state.canRetry,
                                onRetry = onRetry,
                                onDismiss = onDismiss,
                            )
                        } else {
                            AdvancedContent(
                                nextStep = state.nextStep,
                                onAdvanced = onAdvanced,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows the processing spinner while a delayed hand-off to the next session step runs.
 */
@Composable
private fun AdvancedContent(nextStep: SessionCurrentStep, onAdvanced: (SessionCurrentStep) -> Unit) {
    // Keyed on nextStep, so a new step restarts the wait. If this composable leaves composition
    // before 500ms pass, the coroutine is cancelled and onAdvanced is not called.
    LaunchedEffect(nextStep) {
        delay(500)
        onAdvanced(nextStep)
    }
    LoadingContent(stringResource(R.string.face_upload_processing))
}

@Composable
private fun LoadingContent(text: String) {
    // The message list comes from a string-array resource and is read on each composition of the
    // loading view.
    val messages = stringArrayResource(R.array.upload_thinking_face).toList()

    Column(
        modifier = Modifier
            .padding(vertical = DiditDimensions.spacingXL),
        verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingLG),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The track uses the same colour at 20% alpha, so the ring stays visible behind the moving
        // arc.
        CircularProgressIndicator(
            modifier = Modifier.size(48.dp),
            color = ThemeManager.onBackground,
            trackColor = ThemeManager.onBackground.copy(0.2f),
            strokeWidth = 4.dp,
        )

        Column(
            verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = text,
                style = DiditTypography.headline,
                color = ThemeManager.onBackground,
                textAlign = TextAlign.Center,
            )

            // Receives the resource message list alongside the fixed headline text passed in by
            // the caller.
            ThinkingText(messages = messages)
        }
    }
}

/**
 * Shows a checkmark and the success text, then forwards the upload response to onContinue.
 */
@Composable
private fun SuccessContent(
    response: NextStepResponse,
    onContinue: (NextStepResponse) -> Unit,
) {
    // Auto-continue after brief success display
    LaunchedEffect(response) {
        // The success view stays on screen for 1500ms before onContinue runs. Because the effect
        // is keyed on response, it runs once per response object. It is cancelled, and onContinue
        // is skipped, if the state changes before the delay ends.
        delay(1500)
        onContinue(response)
    }

    Column(
        modifier = Modifier
            .padding(vertical = DiditDimensions.spacingXL),
        verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingLG),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Checkmark circle
        Box(
            modifier = Modifier
                .size(48.dp)
                .clip(CircleShape)
                .background(ThemeManager.button1),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = null,
                modifier = Modifier.size(32.dp),
                tint = ThemeManager.buttonText1,
            )
        }

        Text(
            text = stringResource(R.string.face_upload_success),
            style = DiditTypography.headline,
            color = ThemeManager.onBackground,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Shows an error icon, the message and a single button. The button's action depends on canRetry.
 */
@Composable
private fun ErrorContent(
    message: String,
    canRetry: Boolean,
    onRetry: () -> Unit,
    onDismiss: () -> Unit,
) {
    Column(
        modifier = Modifier
            .padding(vertical = DiditDimensions.spacingLG),
        verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingLG),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Error icon
        Box(
            modifier = Modifier
                .size(48.dp)
                .clip(CircleShape)
                .background(DiditColors.error.copy(0.2f)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = DiditColors.error,
            )
        }

        // An empty message falls back to the generic upload error string; any other text is shown
        // as given.
        Text(
            text = message.ifEmpty { stringResource(R.string.face_upload_error) },
            style = DiditTypography.body,
            color = ThemeManager.secondary,
            textAlign = TextAlign.Center,
        )

        // The button calls onRetry when retry is allowed and onDismiss otherwise.
        if (canRetry) {
            PrimaryButton(
                text = stringResource(R.string.face_upload_retry),
                onClick = onRetry,
            )
        } else {
            PrimaryButton(
                text = stringResource(R.string.face_upload_retry),
                onClick = onDismiss,
            )
        }
    }
}

/**
 * This is the upper bound on the status column's width, used by widthIn so the content does not
 * stretch across wide screens.
 */
private val statusContentMaxWidth = 420.dp
