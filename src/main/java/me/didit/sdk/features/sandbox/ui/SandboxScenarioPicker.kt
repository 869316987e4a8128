/*
 * Lets a sandbox session choose a test scenario, and stops at the first line when the session is
 * not a sandbox. SandboxScenarioSection shows one button with either a prompt or the armed
 * scenario's title, and opens SandboxScenarioPickerSheet. The sheet has two steps. Verified arms
 * the "approve" scenario at once, while Needs review and Declined lead to a list of catalog
 * scenarios filtered by status and by the session's features. Arming calls
 * SandboxRepository.armScenario in a coroutine. Success passes the slug back to the section, which
 * stores it and closes the sheet, and failure shows a banner that offers a retry. Both composables
 * collect the shared SandboxCatalogRepository.scenarios flow, so a catalog load updates the button
 * title and the trigger list.
 */
package me.didit.sdk.features.sandbox.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import me.didit.sdk.DiditSdk
import me.didit.sdk.R
import me.didit.sdk.features.sandbox.SandboxCatalogRepository
import me.didit.sdk.features.sandbox.SandboxFeatureGroups
import me.didit.sdk.features.sandbox.SandboxRepository
import me.didit.sdk.features.sandbox.SandboxScenario
import me.didit.sdk.ui.components.SdkBottomSheet
import me.didit.sdk.ui.theme.DiditColors
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager
import kotlinx.coroutines.launch

// ── Sandbox Scenario Picker ─────────────────────────────────────
//
// Shows a scenario picker when the session is in sandbox mode.
// Split into:
//   1. SandboxScenarioSection — renders a single dynamic button
//      (prompt to choose / the selected scenario) that opens the
//      picker sheet.
//   2. SandboxScenarioPickerSheet — the two-phase bottom sheet
//      (Outcome → Trigger).
// ────────────────────────────────────────────────────────────────

private const val SCENARIO_APPROVE = "approve"
/**
 * These strings are compared with == against each scenario's defaultStatus, so the catalog must
 * use exactly this text, including case and spacing, or the trigger list comes out empty.
 */
private const val STATUS_DECLINED = "Declined"
private const val STATUS_IN_REVIEW = "In Review"

/**
 * Verified has its own callback because it arms a scenario directly, while the other two rows only
 * pass a status that moves the sheet to the trigger step; every row is disabled while a request is
 * in flight, so a second tap cannot start a parallel arm call.
 */
@Composable
private fun SandboxOutcomeView(
    isArming: Boolean,
    onSelectVerified: () -> Unit,
    onSelectOutcome: (String) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = DiditDimensions.spacingXXL),
    ) {
        SandboxPickerRow(
            title = stringResource(R.string.sandbox_picker_outcome_verified),
            description = stringResource(R.string.sandbox_picker_outcome_verified_description),
            dotColor = DiditColors.success,
            enabled = !isArming,
            onClick = onSelectVerified,
        )
        SandboxPickerRow(
            title = stringResource(R.string.sandbox_picker_outcome_needs_review),
            description = stringResource(R.string.sandbox_picker_outcome_needs_review_description),
            dotColor = DiditColors.warning,
            enabled = !isArming,
            onClick = { onSelectOutcome(STATUS_IN_REVIEW) },
        )
        SandboxPickerRow(
            title = stringResource(R.string.sandbox_picker_outcome_declined),
            description = stringResource(R.string.sandbox_picker_outcome_declined_description),
            dotColor = DiditColors.error,
            enabled = !isArming,
            onClick = { onSelectOutcome(STATUS_DECLINED) },
        )
    }
}

/**
 * weight(1f) gives the scrolling list whatever height is left under the caption inside the
 * fixed-height sheet, so verticalScroll has a bounded height to scroll within.
 */
@Composable
private fun SandboxTriggerView(
    scenarios: List<SandboxScenario>,
    isArming: Boolean,
    onSelectScenario: (String) -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize()) {
        Text(
            text = stringResource(R.string.sandbox_picker_trigger_caption),
            style = DiditTypography.smallCaption,
            color = ThemeManager.secondary,
            modifier = Modifier.padding(horizontal = DiditDimensions.spacingXXL, vertical = DiditDimensions.spacingSM),
        )
        // The list is empty when the catalog has not arrived (null), when no outcome is selected,
        // or when every scenario is filtered out; in each case the message below is shown instead.
        if (scenarios.isNotEmpty()) {
            Column(
                modifier = Modifier.weight(1f).fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = DiditDimensions.spacingXXL),
            ) {
                // Each row reports the scenario's slug rather than its title, because the slug is
                // what gets armed and retried.
                scenarios.forEach { scenario ->
                    SandboxPickerRow(
                        title = scenario.title,
                        description = scenario.description,
                        enabled = !isArming,
                        onClick = { onSelectScenario(scenario.slug) },
                    )
                }
            }
        } else {
            Text(
                text = stringResource(R.string.sandbox_picker_trigger_empty),
                style = DiditTypography.body,
                color = ThemeManager.secondary,
                modifier = Modifier.padding(horizontal = DiditDimensions.spacingXXL, vertical = DiditDimensions.spacingMD),
            )
        }
    }
}

// ── Error Banner & Header ───────────────────────────────────────

@Composable
private fun SandboxArmErrorBanner(
    onRetry: () -> Unit,
    onStartWithout: () -> Unit,
) {
    // Retry re-arms the last attempted slug, while the second button only closes the sheet and
    // leaves the section's previous selection unchanged.
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = DiditDimensions.spacingXXL, vertical = DiditDimensions.spacingSM),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth()
                .background(Color.Red.copy(alpha = 0.1f), RoundedCornerShape(DiditDimensions.radiusMedium))
                .padding(DiditDimensions.spacingMD),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.sandbox_picker_arm_error),
                style = DiditTypography.smallCaption,
                color = DiditColors.error,
                modifier = Modifier.weight(1f),
            )
            TextButton(onClick = onRetry) {
                Text(text = stringResource(R.string.sandbox_picker_retry))
            }
        }
        TextButton(onClick = onStartWithout) {
            Text(text = stringResource(R.string.sandbox_picker_start_without_scenario))
        }
    }
}

/**
 * One leading button acts as back on the trigger step and as close on the outcome step, and both
 * the icon and its content description switch with showBack.
 */
@Composable
private fun SandboxPickerHeader(
    title: String,
    showBack: Boolean,
    enabled: Boolean,
    onBack: () -> Unit,
    onClose: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        // Drag handle
        Box(
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp, bottom = 4.dp),
            contentAlignment = Alignment.Center,
        ) {
            Box(
                modifier = Modifier.size(36.dp, 5.dp).clip(RoundedCornerShape(50)).background(Color(0xFFCFCFCF)),
            )
        }
        Box(
            modifier = Modifier.fillMaxWidth()
                .padding(start = 20.dp, top = 4.dp, end = 20.dp, bottom = 24.dp),
        ) {
            // The enabled flag is false while arming, so the user cannot step back or close the
            // sheet mid-request.
            Box(
                modifier = Modifier.align(Alignment.CenterStart).size(32.dp).clip(RoundedCornerShape(50))
                    .background(ThemeManager.surface2)
                    .clickable(enabled = enabled) { if (showBack) onBack() else onClose() },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    if (showBack) Icons.AutoMirrored.Filled.ArrowBack else Icons.Filled.Close,
                    if (showBack) stringResource(R.string.sandbox_picker_back) else stringResource(R.string.sandbox_picker_close),
                    Modifier.size(16.dp),
                    ThemeManager.pillText,
                )
            }
            // The 40dp horizontal padding equals the 32dp button plus an 8dp gap, so a long
            // ellipsized title never runs under the button or the balancing spacer.
            Text(
                title,
                style = DiditTypography.headline,
                color = ThemeManager.primary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.align(Alignment.Center).padding(horizontal = 40.dp),
            )
            // Balances the back/close button so the title stays centered
            Spacer(modifier = Modifier.align(Alignment.CenterEnd).size(32.dp))
        }
    }
}

// ── Picker Row ──────────────────────────────────────────────────

@Composable
private fun SandboxPickerRow(
    enabled: Boolean,
    title: String,
    description: String?,
    onClick: () -> Unit,
    dotColor: Color? = null,
) {
    // clip comes before clickable so the ripple follows the rounded shape, and padding comes after
    // so the padded area is part of the tap target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(DiditDimensions.radiusPanel))
            .clickable(enabled = enabled, onClick = onClick)
            .padding(vertical = DiditDimensions.spacingMD),
        horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only outcome rows pass a dotColor; trigger rows pass none, so their text starts at the
        // row's edge with no empty gap.
        if (dotColor != null) {
            Box(
                modifier = Modifier.size(20.dp).clip(CircleShape).background(dotColor),
            )
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = title,
                style = DiditTypography.body,
                color = ThemeManager.secondary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // A null or empty description drops the second line entirely instead of leaving a
            // blank line.
            if (!description.isNullOrEmpty()) {
                Text(
                    text = description,
                    style = DiditTypography.smallCaption,
                    color = ThemeManager.secondary.copy(alpha = 0.6f),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

// ── Picker Button ───────────────────────────────────────────────

@Composable
private fun SandboxPickerButton(
    isArmed: Boolean,
    titleText: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The button keeps the full button height in both states; only its content changes with
    // isArmed.
    Button(
        onClick = onClick,
        modifier = modifier.fillMaxWidth().height(DiditDimensions.buttonHeight),
        shape = RoundedCornerShape(ThemeManager.radiusButton),
        colors = ButtonDefaults.buttonColors(
            containerColor = ThemeManager.button2,
            contentColor = ThemeManager.buttonText2,
        ),
    ) {
        // When a scenario is armed, the title takes weight(1f) so a long name is ellipsized
        // instead of pushing the change label out of the button.
        if (isArmed) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = titleText,
                    style = DiditTypography.button,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                Spacer(modifier = Modifier.width(DiditDimensions.spacingSM))
                Text(
                    text = stringResource(R.string.sandbox_picker_change),
                    style = DiditTypography.smallCaption.copy(fontWeight = FontWeight.Bold),
                )
            }
        } else {
            Text(
                text = titleText,
                style = DiditTypography.button,
            )
        }
    }
}

// ── Picker Sheet ────────────────────────────────────────────────

@Composable
private fun SandboxScenarioPickerSheet(
    sessionFeatures: List<String>,
    onArmed: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // All of this state is remembered inside the sheet, so it is discarded when showPicker becomes
    // false, and each opening starts again at the outcome step with no error.
    val scope = rememberCoroutineScope()
    var view by remember { mutableStateOf(SandboxPickerView.OUTCOME) }
    var selectedOutcomeStatus by remember { mutableStateOf<String?>(null) }
    var isArming by remember { mutableStateOf(false) }
    var armError by remember { mutableStateOf(false) }
    // Holds the slug of the latest arm attempt so the error banner's retry can resend the same
    // request.
    var pendingSlug by remember { mutableStateOf<String?>(null) }
    val scenariosState by SandboxCatalogRepository.scenarios.collectAsState()

    // Keyed on Unit, so ensureLoaded is called once each time the sheet enters composition; the
    // filtered list below recomputes whenever the collected scenarios change.
    LaunchedEffect(Unit) {
        SandboxCatalogRepository.ensureLoaded()
    }

    // Flags are set before launching so rows and the header disable on the same frame, and
    // isArming is reset before the result is checked; on success onArmed runs, which in the
    // section stores the slug and removes the sheet.
    fun armAndClose(scenarioSlug: String) {
        pendingSlug = scenarioSlug
        armError = false
        isArming = true
        scope.launch {
            val ok = SandboxRepository.armScenario(scenarioSlug)
            isArming = false
            if (ok) onArmed(scenarioSlug) else armError = true
        }
    }

    // Keyed on sessionFeatures, so the risk groups are recomputed only when the feature list
    // changes.
    val relevantRiskGroupIds = remember(sessionFeatures) {
        SandboxFeatureGroups.getRelevantRiskGroupIds(sessionFeatures)
    }

    // Worked example: with status "Declined" and a catalog of A (Declined, in scope), B (In
    // Review) and approve (Declined), only A remains; a null catalog or no chosen status yields an
    // empty list.
    val triggerScenarios = remember(scenariosState, selectedOutcomeStatus, relevantRiskGroupIds) {
        selectedOutcomeStatus?.let { status ->
            (scenariosState ?: emptyList()).filter { scenario ->
                scenario.defaultStatus == status &&
                    scenario.slug != SCENARIO_APPROVE &&
                    SandboxFeatureGroups.isScenarioInScope(scenario, relevantRiskGroupIds)
            }
        } ?: emptyList()
    }

    // The title follows the current step rather than the chosen outcome.
    val titleText = if (view == SandboxPickerView.TRIGGER) {
        stringResource(R.string.sandbox_picker_trigger_title)
    } else {
        stringResource(R.string.sandbox_picker_outcome_title)
    }

    // Swipe and outside dismissals are ignored while arming, matching the disabled header button,
    // so the sheet cannot vanish before the result arrives.
    SdkBottomSheet(
        onDismiss = { if (!isArming) onDismiss() },
        containerColor = ThemeManager.background,
        heightFraction = 0.75f,
    ) {
        Column(modifier = Modifier.fillMaxSize().navigationBarsPadding()) {
            // Going back also clears armError, so a failed trigger's banner does not stay on the
            // outcome step.
            SandboxPickerHeader(
                title = titleText,
                showBack = view == SandboxPickerView.TRIGGER,
                enabled = !isArming,
                onBack = {
                    view = SandboxPickerView.OUTCOME
                    armError = false
                },
                onClose = onDismiss,
            )

            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                // Leaving the trigger step keeps selectedOutcomeStatus, but it is overwritten the
                // next time an outcome is picked.
                if (view == SandboxPickerView.OUTCOME) {
                    SandboxOutcomeView(
                        isArming = isArming,
                        onSelectVerified = { armAndClose(SCENARIO_APPROVE) },
                        onSelectOutcome = { status ->
                            selectedOutcomeStatus = status
                            view = SandboxPickerView.TRIGGER
                            armError = false
                        },
                    )
                } else {
                    SandboxTriggerView(
                        scenarios = triggerScenarios,
                        isArming = isArming,
                        onSelectScenario = { slug -> armAndClose(slug) },
                    )
                }
            }

            // The banner sits below the weighted content box, so it takes its own height and
            // shrinks the list area rather than covering it.
            if (armError) {
                SandboxArmErrorBanner(
                    onRetry = { pendingSlug?.let { armAndClose(it) } },
                    onStartWithout = onDismiss,
                )
            }
        }
    }
}

/**
 * Public entry point, meant to be placed in a screen; it reads the session from DiditSdk and
 * renders nothing outside sandbox mode.
 */
@Composable
fun SandboxScenarioSection(
    modifier: Modifier = Modifier,
) {
    val stepData = DiditSdk.sessionStepData
    // This early return comes before any remember call, so a non-sandbox or missing session adds
    // no state and no UI.
    if (stepData == null || !stepData.isSandbox) return

    // Seeded once from the session's preset scenario; because remember has no key, later changes
    // to sandboxScenario are not picked up while this stays composed.
    var armedSlug by remember { mutableStateOf(stepData.sandboxScenario) }
    var showPicker by remember { mutableStateOf(false) }
    val scenariosState by SandboxCatalogRepository.scenarios.collectAsState()

    // Resolve human title from cached catalog whenever selection or catalog changes.
    val selectedSlug = armedSlug
    // Falls back to the raw slug when the catalog is still null or has no matching entry, so an
    // armed "approve" shows its slug until the catalog supplies a title.
    val selectedTitle = selectedSlug?.let { slug ->
        scenariosState?.find { it.slug == slug }?.title ?: slug
    }

    Column(modifier = modifier.fillMaxWidth()) {
        // isArmed is derived from the slug rather than the title, so a slug with no catalog title
        // still shows the change label.
        SandboxPickerButton(
            isArmed = selectedSlug != null,
            titleText = selectedTitle ?: stringResource(R.string.sandbox_picker_choose),
            onClick = { showPicker = true },
        )
    }

    // The sheet is composed only while showPicker is true; either callback sets it to false, which
    // discards the sheet's internal state.
    if (showPicker) {
        SandboxScenarioPickerSheet(
            sessionFeatures = stepData.features,
            onArmed = { armedScenario ->
                armedSlug = armedScenario
                showPicker = false
            },
            onDismiss = { showPicker = false },
        )
    }
}
