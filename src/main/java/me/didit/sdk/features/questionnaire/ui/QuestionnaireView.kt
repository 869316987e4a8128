/*
 * Shows a questionnaire one section at a time, reading all state from a coordinator's flows and
 * sending navigation and error dismissal back to it. QuestionnaireView collects those flows and
 * derives the visible questions and section flags from them. It lays out a scrolling list of
 * questions above a pinned footer that holds the back and next buttons and, when the coordinator
 * has one, an error banner. During layout it records each question's Y offset, so that when the
 * coordinator bumps its validation nonce the form scrolls to the field it names. SectionHeader
 * prints the section heading, and ErrorBanner shows the coordinator's message with a dismiss
 * control.
 */
package me.didit.sdk.features.questionnaire.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.didit.sdk.R as AppResources
import me.didit.sdk.features.questionnaire.QuestionnaireCoordinator
import me.didit.sdk.features.questionnaire.components.QuestionView
import me.didit.sdk.ui.components.ButtonSeparator
import me.didit.sdk.ui.components.FeatureStepsHeader
import me.didit.sdk.ui.components.PoweredByView
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.components.ScreenContainer
import me.didit.sdk.ui.components.SecondaryButton
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * The message text takes weight 1f, so a long message wraps in the space between the fixed 18dp
 * icon and the 20dp close button instead of pushing the button out of the row.
 */
@Composable
private fun ErrorBanner(message: String, onDismiss: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.Red.copy(alpha = 0.1f), RoundedCornerShape(8.dp))
            .padding(DiditDimensions.spacingMD),
        verticalAlignment = Alignment.Top,
    ) {
        Icon(
            imageVector = Icons.Filled.Warning,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = Color.Red,
        )
        Spacer(Modifier.size(DiditDimensions.spacingSM))
        Text(
            text = message,
            modifier = Modifier.weight(1f),
            color = Color.Red,
            style = DiditTypography.caption,
        )
        IconButton(onClick = onDismiss, modifier = Modifier.size(20.dp)) {
            Text("✕", color = Color.Red)
        }
    }
}

/**
 * totalFeatures and currentFeatureIndex only feed the stepper header, and the index is zero-based:
 * index 0 with 3 features shows step 1 of 3. onBack is the caller's action for leaving the first
 * section, and onClose is passed straight to the header.
 */
@Composable
fun QuestionnaireView(
    coordinator: QuestionnaireCoordinator,
    totalFeatures: Int,
    currentFeatureIndex: Int,
    onClose: (() -> Unit)? = null,
    onBack: (() -> Unit)? = null,
) {
    val context = LocalContext.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val questionnaire by coordinator.questionnaire.collectAsState()
    val sectionIndex by coordinator.currentSectionIndex.collectAsState()
    val isSubmitting by coordinator.isSubmitting.collectAsState()
    val errorMessage by coordinator.errorMessage.collectAsState()
    val answers by coordinator.answers.collectAsState()
    val fieldErrors by coordinator.fieldErrors.collectAsState()
    val scrollTargetFieldId by coordinator.scrollTargetFieldId.collectAsState()
    val validationNonce by coordinator.validationNonce.collectAsState()
    // Keying remember on the collected values builds a new derivedStateOf whenever any of them
    // emits. The coordinator's computed properties are therefore read again after each change to
    // these flows, and the four derived values below work the same way.
    val visibleQuestions by remember(questionnaire, answers, sectionIndex) {
        derivedStateOf { coordinator.visibleQuestions }
    }
    val currentSection by remember(questionnaire, sectionIndex, answers) {
        derivedStateOf { coordinator.currentSection }
    }
    val isLastSection by remember(questionnaire, sectionIndex, answers) {
        derivedStateOf { coordinator.isLastSection }
    }
    val isFirstSection by remember(questionnaire, sectionIndex, answers) {
        derivedStateOf { coordinator.isFirstSection }
    }

    val scrollState = rememberScrollState()
    // Map of field UUID -> latest onGloballyPositioned Y so we can scroll
    // to the right offset when validation fires.
    val fieldPositions = remember { mutableMapOf<String, Int>() }

    // Scroll to the target field whenever the validation nonce changes.
    LaunchedEffect(validationNonce) {
        // A nonce of zero counts as "no validation yet", so nothing scrolls while it holds that
        // value, and a missing target also skips the scroll.
        if (validationNonce == 0) return@LaunchedEffect
        val targetId = scrollTargetFieldId ?: return@LaunchedEffect
        // Waiting 50 ms gives layout a chance to run after the field errors appear, so the Y value
        // read next can reflect the form with those messages in place.
        kotlinx.coroutines.delay(50)
        // A target that has never been laid out, such as one not among the visible questions, has
        // no recorded position, and the scroll is skipped.
        val y = fieldPositions[targetId] ?: return@LaunchedEffect
        // Scrolling to 40 px above the field leaves a margin over it, and coerceAtLeast keeps the
        // target from going negative. For example, Y 300 scrolls to 260, while Y 25 gives -15,
        // which becomes 0.
        scrollState.animateScrollTo((y - 40).coerceAtLeast(0))
    }

    ScreenContainer(
        modifier = Modifier
            .imePadding()
            .pointerInput(Unit) {
                detectTapGestures {
                    // Tapping empty space dismisses the keyboard.
                    keyboardController?.hide()
                }
            },
    ) {
        // Feature stepper header.
        FeatureStepsHeader(
            currentStep = currentFeatureIndex + 1,
            totalSteps = totalFeatures,
            onBack = if (!isFirstSection) ({ coordinator.goBack() }) else onBack,
            onClose = onClose,
        )

        // Weight 1f lets the scrolling form fill the height left between the header and the footer
        // column, so the footer stays at the bottom while the form scrolls.
        Box(modifier = Modifier.weight(1f)) {
            // The 60dp bottom padding matches the height of the fade overlay, so the last question
            // can scroll fully clear of the gradient.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(scrollState)
                    .padding(horizontal = DiditDimensions.spacingLG)
                    .padding(top = DiditDimensions.spacingMD, bottom = 60.dp),
            ) {
                // An empty or null section title falls back to the questionnaire title and then to
                // an empty string, which SectionHeader renders as no title.
                SectionHeader(
                    title = currentSection?.title?.takeIf { it.isNotEmpty() }
                        ?: questionnaire?.title
                        ?: "",
                    description = currentSection?.description,
                )
                Spacer(Modifier.height(DiditDimensions.spacingLG))

                for (question in visibleQuestions) {
                    // This is a plain map rather than state, so writing on every layout pass never
                    // triggers recomposition. Each pass overwrites the entry with the latest Y
                    // within the scrolled form for that question.
                    Column(modifier = Modifier.onGloballyPositioned {
                        fieldPositions[question.uuid] = it.positionInParent().y.toInt()
                    }) {
                        // Errors are looked up by question UUID, so a question with no entry in
                        // fieldErrors gets null.
                        QuestionView(
                            question = question,
                            coordinator = coordinator,
                            errorMessage = fieldErrors[question.uuid],
                        )
                    }
                }
            }

            // Bottom fade shown while more content remains below.
            if (scrollState.value < scrollState.maxValue - 60) {
                // The overlay shows while the scroll value is more than 60 px below maxValue. With
                // maxValue 500, it shows up to value 439 and is hidden from 440 onward.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .height(60.dp)
                        .background(
                            Brush.verticalGradient(
                                listOf(
                                    ThemeManager.background.copy(alpha = 0.1f),
                                    ThemeManager.background,
                                ),
                            ),
                        ),
                )
            }
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(DiditDimensions.spacingLG),
        ) {
            ButtonSeparator()
            Spacer(Modifier.height(DiditDimensions.spacingMD))
            // errorMessage is a delegated property, so Kotlin cannot smart-cast it after the null
            // check, and orEmpty supplies the non-null String that the banner needs.
            if (errorMessage != null) {
                ErrorBanner(
                    message = errorMessage.orEmpty(),
                    onDismiss = { coordinator.dismissError() },
                )
                Spacer(Modifier.height(DiditDimensions.spacingMD))
            }
            // The two buttons each take weight 1f, so they split the row equally around the fixed
            // spacer.
            Row(
                modifier = Modifier.fillMaxWidth(),
            ) {
                // On the first section this uses the caller's back action, matching the header, and
                // stays disabled when there is none.
                SecondaryButton(
                    text = stringResource(AppResources.string.questionnaire_back),
                    onClick = { if (isFirstSection) onBack?.invoke() else coordinator.goBack() },
                    modifier = Modifier.weight(1f),
                    enabled = !isFirstSection || onBack != null,
                )
                Spacer(Modifier.size(DiditDimensions.spacingMD))
                // The label switches to submit on the last section, but every section makes the
                // same goNext(context) call, and the button shows its loading state while
                // isSubmitting is true.
                PrimaryButton(
                    text = stringResource(
                        if (isLastSection) AppResources.string.questionnaire_submit
                        else AppResources.string.questionnaire_next,
                    ),
                    onClick = { coordinator.goNext(context) },
                    modifier = Modifier.weight(1f),
                    loading = isSubmitting,
                )
            }
            PoweredByView()
        }
    }
}

/**
 * The title is skipped when empty, and the description and its spacer are skipped when null or
 * empty, so a header with neither takes no height.
 */
@Composable
private fun SectionHeader(title: String, description: String?) {
    Column(modifier = Modifier.fillMaxWidth()) {
        if (title.isNotEmpty()) {
            Text(
                text = title,
                color = ThemeManager.primary,
                style = DiditTypography.title.copy(
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = (-1.1).sp,
                ),
            )
        }
        if (!description.isNullOrEmpty()) {
            Spacer(Modifier.height(DiditDimensions.spacingSM))
            Text(
                text = description,
                color = ThemeManager.secondary,
                style = DiditTypography.body,
            )
        }
    }
}
