/*
 * Two Compose overlays for the face step. The processing overlay draws nothing for two seconds,
 * then shows a header, a spinner, a fixed title and one message from a resource string split on
 * "|". It rotates that message at random 2 or 4 second intervals through a shuffled order. Its
 * readiness flag, order and position live in remembered state that only two LaunchedEffect
 * coroutines change; keyed on Unit, they start once when the overlay enters composition and are
 * cancelled when it leaves. The confirmation sheet dims the screen and anchors a rounded card with
 * a check badge and success text at the bottom.
 */
package me.didit.sdk.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import me.didit.sdk.R
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager
import kotlin.random.Random
import kotlinx.coroutines.delay

/**
 * Overlay shown while a face capture is being processed.
 * Cycles through processing messages in a shuffled order.
 *
 * @param currentStep step shown in the header
 * @param totalSteps total steps shown in the header
 */
@Composable
fun BackendProcessingOverlay(
    currentStep: Int,
    totalSteps: Int,
    onClose: (() -> Unit)? = null
) {
    val rawMessages = stringResource(R.string.face_processing_messages)
    // String.split always returns at least one element, so messages.indices is never empty and the
    // shuffled order has at least one entry.
    val messages = rawMessages.split("|")
    val title = stringResource(R.string.face_processing_title)

    // Nothing is shown until the initial delay has passed
    var isReady by remember { mutableStateOf(false) }
    // Messages are shown in a shuffled order, reshuffled after each full pass
    var randomIndexes by remember { mutableStateOf<List<Int>>(messages.indices.shuffled()) }
    // Indexes randomIndexes, not messages; randomIndexes[messageIndex] gives the message shown.
    var messageIndex by remember { mutableStateOf(0) }

    // This runs in parallel with the rotation effect below, so by the time the overlay appears the
    // message may already have advanced.
    LaunchedEffect(Unit) {
        delay(2000L)
        isReady = true
    }

    // Example with three messages and order [2,0,1]: messageIndex goes 0, 1, 2; at 2 the check
    // 2+1>=3 holds, so a new order is drawn and messageIndex resets to 0. Each message appears
    // once per pass, but a new shuffle can begin with the message just shown. The loop ends only
    // when leaving composition cancels the coroutine during a delay.
    LaunchedEffect(Unit) {
        // Each wait is 2 or 4 seconds with equal odds.
        delay(if (Random.nextBoolean()) 2000L else 4000L)
        while (true) {
            if (messageIndex + 1 >= randomIndexes.size) {
                randomIndexes = messages.indices.shuffled()
                messageIndex = 0
            } else {
                messageIndex++
            }
            delay(if (Random.nextBoolean()) 2000L else 4000L)
        }
    }

    if (!isReady) {
       // Returning before emitting anything leaves the area empty, so whatever lies beneath shows
       // through during the first two seconds.
       return
    } else {
        // randomIndexes was built from messages when first remembered. If the resource later
        // yields fewer entries, these getOrNull calls fall back to the first message, then to an
        // empty string, instead of throwing.
        val index = randomIndexes.getOrNull(messageIndex)
        val message = messages.getOrNull(index ?: 0) ?: ""

        ScreenContainer {
            FeatureStepsHeader(
                currentStep       = currentStep,
                totalSteps        = totalSteps,
                progressText      = null,
                onClose           = onClose,
            )
            // Together with the spacer after the column, equal weights centre the spinner and text
            // vertically between header and footer.
            Spacer(Modifier.weight(1f))

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = DiditDimensions.spacingXL),
                verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingLG),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(48.dp),
                    color = ThemeManager.button1,
                    strokeWidth = 4.dp,
                )

                // Text below spinner
                Column(
                    verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = title,
                        style = DiditTypography.headline,
                        color = ThemeManager.primary,
                        textAlign = TextAlign.Center,
                    )
                    Text(
                        text = message,
                        style = DiditTypography.body,
                        color = ThemeManager.secondary,
                        textAlign = TextAlign.Center,
                    )
                }
            }

            Spacer(Modifier.weight(1f))
            // The padding sits outside PoweredByView, keeping the footer off the bottom edge.
            PoweredByView(modifier = Modifier.padding(DiditDimensions.spacingLG))
        }
    }
}

/**
 * Overlay confirming the face upload: 0.8 alpha black backdrop + bottom-anchored dark card with icon + text.
 */
@Composable
fun FaceCapturedSheet() {
    // TopStart has no visible effect here, because the only child places itself with its own
    // align(BottomCenter).
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.8f)),
        contentAlignment = Alignment.TopStart,
    ) {
        // Modifier order matters. Clip precedes background, so the fill gets rounded top corners.
        // navigationBarsPadding follows background, so the card colour extends behind the
        // navigation bar while its content sits above it.
        Column(
            modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .clip(
                        RoundedCornerShape(
                            topStart = 24.dp,
                            topEnd   = 24.dp,
                        )
                    )
                    .background(Color(0xFF2C2C2E).copy(alpha = 0.98f))
                    .navigationBarsPadding()
                .padding(DiditDimensions.spacingXL),
            verticalArrangement      = Arrangement.spacedBy(DiditDimensions.spacingLG),
            horizontalAlignment      = Alignment.CenterHorizontally,
        ) {
            // Check circle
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
                    tint     = Color.White,
                )
            }

            Text(
                text      = stringResource(R.string.face_upload_success),
                style     = DiditTypography.headline,
                color     = Color.White,
            )
        }
    }
}
