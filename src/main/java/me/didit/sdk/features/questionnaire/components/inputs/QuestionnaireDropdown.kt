/*
 * A Compose select control for one questionnaire question: a header pill shows the current choice
 * or a placeholder, and tapping it toggles a local expanded flag that reveals a scrollable list of
 * the question's choices below it. The selection is not stored here. Tapping a row reports the
 * choice's value through onValueChange and collapses the list, and the caller must pass the new
 * value back as selectedValue before the label, highlight and check mark update. When the matching
 * choice has requiresTextInput, a single-line field appears below, bound to additionalText and
 * onAdditionalTextChange, whose text the caller also owns. The header's corners and the chevron's
 * angle follow the expanded flag, so the open list reads as one piece with the header.
 */
package me.didit.sdk.features.questionnaire.components.inputs

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import me.didit.sdk.R
import me.didit.sdk.models.session.QuestionnaireChoice
import me.didit.sdk.models.session.QuestionnaireQuestion
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Dropdown / Select question.
 *
 * Renders as a tappable "pill" that expands into a list of options.
 * If the selected option has [QuestionnaireChoice.requiresTextInput], an additional text field
 * appears below the dropdown. The additional text field is shown whether or not
 * the list is expanded.
 */
@Composable
internal fun QuestionnaireDropdown(
    question: QuestionnaireQuestion,
    selectedValue: String,
    additionalText: String,
    onValueChange: (String) -> Unit,
    onAdditionalTextChange: (String) -> Unit,
) {
    // The expanded flag is held only by this composable through remember, so the parent can
    // neither open nor close the list. It starts closed again whenever this composable re-enters
    // composition.
    var showOptions by remember { mutableStateOf(false) }
    // Track chevron rotation
    val chevronRotation by animateFloatAsState(
        targetValue = if (showOptions) 180f else 0f,
        animationSpec = tween(200),
        label = "chevron",
    )

    // Find selected choice
    val selectedChoice = question.choices?.find { it.value == selectedValue }

    // Header, list and extra field stack vertically, so the open list pushes the text field down.
    // The header's Surface uses the same shape for clip and for shape: clip bounds the click
    // ripple to the corners. While open, the bottom corners turn square so the header meets the
    // list's top edge.
    Column(modifier = Modifier.fillMaxWidth()) {
        // ── Dropdown pill header ──
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clip(
                    RoundedCornerShape(
                        topStart = ThemeManager.radiusButton,
                        topEnd = ThemeManager.radiusButton,
                        bottomStart = if (showOptions) 0.dp else ThemeManager.radiusButton,
                        bottomEnd = if (showOptions) 0.dp else ThemeManager.radiusButton,
                    ),
                )
                .clickable { showOptions = !showOptions },
            color = ThemeManager.surface2,
            shape = RoundedCornerShape(
                topStart = ThemeManager.radiusButton,
                topEnd = ThemeManager.radiusButton,
                bottomStart = if (showOptions) 0.dp else ThemeManager.radiusButton,
                bottomEnd = if (showOptions) 0.dp else ThemeManager.radiusButton,
            ),
        ) {
            // Vertical padding uses the larger spacing and horizontal the medium one, giving the
            // pill its height. List rows below use the opposite pairing.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = DiditDimensions.spacingMD,
                        vertical = DiditDimensions.spacingLG,
                    ),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The label falls back in order: the matching choice's label, then a non-null,
                // non-empty question placeholder, then the string resource. For example, if no
                // choice matches and the placeholder is "", the resource text is shown.
                Text(
                    text = selectedChoice?.label
                        ?: question.placeholder?.takeIf { it.isNotEmpty() }
                        ?: stringResource(R.string.questionnaire_placeholder_dropdown),
                    modifier = Modifier.weight(1f),
                    style = DiditTypography.body,
                    color = ThemeManager.pillText,
                )
                // The rotation animates between 0 and 180 degrees over 200 ms, matching the list's
                // expand and shrink timing. The arrow therefore points up while the list is open.
                // With a null contentDescription, the icon gives screen readers no label.
                Icon(
                    imageVector = Icons.Rounded.KeyboardArrowDown,
                    contentDescription = null,
                    modifier = Modifier
                        .size(20.dp)
                        .rotate(chevronRotation),
                    tint = ThemeManager.pillText,
                )
            }
        }

        // ── Options list (animated expand) ──
        AnimatedVisibility(
            visible = showOptions,
            enter = expandVertically(animationSpec = tween(200)),
            exit = shrinkVertically(animationSpec = tween(200)),
        ) {
            // The shadow and clip round only the bottom corners, continuing the header's
            // squared-off bottom. heightIn caps the list at 200.dp before verticalScroll, so
            // longer lists scroll inside that box. Hidden content leaves composition after the
            // exit animation, so the remembered scroll position starts at the top on each opening.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .shadow(
                        4.dp,
                        RoundedCornerShape(
                            bottomStart = ThemeManager.radiusButton,
                            bottomEnd = ThemeManager.radiusButton,
                        ),
                    )
                    .clip(
                        RoundedCornerShape(
                            bottomStart = ThemeManager.radiusButton,
                            bottomEnd = ThemeManager.radiusButton,
                        ),
                    )
                    .background(ThemeManager.surface2)
                    .heightIn(max = 200.dp)
                    .verticalScroll(rememberScrollState()),
            ) {
                Column {
                    // A null choices list renders no rows, leaving an empty box under the header.
                    // Rows match by value, so several choices sharing selectedValue would all
                    // appear selected.
                    question.choices?.forEachIndexed { index, choice ->
                        val isSelected = choice.value == selectedValue
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(
                                    if (isSelected) {
                                        // The selected row gets a faint 6% tint of the text color.
                                        // All other rows stay transparent over the surface2
                                        // background.
                                        ThemeManager.pillText.copy(alpha = 0.06f)
                                    } else {
                                        Color.Transparent
                                    },
                                )
                                .clickable {
                                    // The value is reported before the list closes. If the parent
                                    // ignores it, the list still closes and the old label stays.
                                    // Tapping the already selected row reports the same value
                                    // again.
                                    onValueChange(choice.value)
                                    showOptions = false
                                }
                                .padding(
                                    horizontal = DiditDimensions.spacingLG,
                                    vertical = DiditDimensions.spacingMD,
                                ),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                text = choice.label,
                                modifier = Modifier.weight(1f),
                                style = DiditTypography.body,
                                color = ThemeManager.pillText,
                            )
                            // This is the same test as isSelected, so the check mark and the tint
                            // always appear together.
                            if (choice.value == selectedValue) {
                                Icon(
                                    imageVector = Icons.Rounded.Check,
                                    contentDescription = null,
                                    modifier = Modifier.size(18.dp),
                                    tint = ThemeManager.pillText,
                                )
                            }
                        }

                        // Divider between options (except last)
                        if (index < ((question.choices?.size ?: 0) - 1)) {
                            // A divider follows every row whose index is below size minus one.
                            // With three choices, dividers appear after indices 0 and 1 only.
                            HorizontalDivider(
                                color = ThemeManager.surface2.copy(alpha = 0.5f),
                            )
                        }
                    }
                }
            }
        }

        // ── Additional text field (for options that require text input) ──
        // Only consider the selected value — if nothing is selected yet, don't show
        val currentChoice = question.choices?.find {
            // This lookup matches the one behind selectedChoice, so both yield the same choice or
            // null.
            it.value == selectedValue
        }

        // The isNotEmpty check hides the field even if a choice with an empty-string value
        // requires text. Switching to a choice without text input only hides the field;
        // additionalText is not cleared here.
        if (currentChoice?.requiresTextInput == true && selectedValue.isNotEmpty()) {
            Spacer(Modifier.height(DiditDimensions.spacingSM))
            // The field's visibility does not depend on the expanded flag. The indicator colors
            // equal the container color, so no underline is drawn. singleLine keeps the entry on
            // one line.
            TextField(
                value = additionalText,
                onValueChange = onAdditionalTextChange,
                modifier = Modifier.fillMaxWidth(),
                textStyle = DiditTypography.body.copy(
                    color = ThemeManager.pillText,
                ),
                placeholder = {
                    Text(
                        text = stringResource(R.string.questionnaire_other_placeholder),
                        style = DiditTypography.body,
                        color = ThemeManager.placeholder,
                    )
                },
                singleLine = true,
                shape = RoundedCornerShape(ThemeManager.radiusButton),
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = ThemeManager.surface2,
                    unfocusedContainerColor = ThemeManager.surface2,
                    focusedIndicatorColor = ThemeManager.surface2,
                    unfocusedIndicatorColor = ThemeManager.surface2,
                    cursorColor = ThemeManager.pillText,
                ),
            )
        }
    }
}
