/*
 * Renders a tappable field showing the chosen US state and a full-height bottom sheet for picking
 * one. The sheet keeps only the search text as its own state. Each change to that text re-runs
 * searchUsStates, and the result decides whether the scrolling state list or the no-results view
 * is shown. The selected code and both callbacks belong to the caller: picking a row reports the
 * UsState first and then calls onDismiss. The list fades out its bottom edge until its last row is
 * on screen.
 */
package me.didit.sdk.features.kyb.components

import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import me.didit.sdk.R
import me.didit.sdk.features.kyb.UsState
import me.didit.sdk.features.kyb.searchUsStates
import me.didit.sdk.features.kyb.usStateName
import me.didit.sdk.ui.components.SdkBottomSheet
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * A button that opens the US state selection modal.
 */
@Composable
fun UsStateSelectorButton(
    selectedStateCode: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true
) {
    // A blank code gives null, so the label falls back to the region placeholder in the secondary
    // colour. A non-blank code that usStateName cannot resolve is shown as the raw code, so an
    // unknown value such as "XX" still appears rather than the placeholder.
    val displayName = if (selectedStateCode.isBlank()) null
    else usStateName(selectedStateCode) ?: selectedStateCode

    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(ThemeManager.radiusButton))
            .background(ThemeManager.surface2)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weight lets the label take all space left by the arrow, and with one line plus
        // ellipsis, long names are cut off instead of pushing the arrow out of the row.
        Text(
            text = displayName ?: stringResource(R.string.kyb_field_region),
            style = DiditTypography.body.copy(fontWeight = FontWeight.Medium),
            color = if (displayName != null) ThemeManager.pillText
                else ThemeManager.secondary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f)
        )
        // The arrow is drawn only while enabled, and clickable above uses the same flag, so a
        // disabled field shows neither the cue nor a tap response.
        if (enabled) {
            Icon(
                imageVector = Icons.Default.KeyboardArrowDown,
                contentDescription = null,
                modifier = Modifier
                    .padding(start = 12.dp)
                    .size(20.dp),
                tint = ThemeManager.pillText
            )
        }
    }
}

/**
 * A modal bottom sheet for selecting a US state/province.
 * Features search, header with close button, and "Region" title.
 */
@Composable
fun UsStateSelectionModal(
    selectedStateCode: String,
    onStateSelected: (UsState) -> Unit,
    onDismiss: () -> Unit
) {
    // The query is plain local state, so it starts empty each time the modal enters composition.
    var searchText by remember { mutableStateOf("") }
    // Because remember is keyed on searchText, a new derived state is created for every query
    // change, so the displayed list always matches the latest text.
    val displayedStates by remember(searchText) {
        derivedStateOf { searchUsStates(searchText) }
    }

    SdkBottomSheet(
        onDismiss = onDismiss,
        containerColor = ThemeManager.background,
        heightFraction = 1f
    ) {
        // imePadding lifts the column above the on-screen keyboard. The weight(1f) given to the
        // list or the empty view below lets that part take whatever height the header and search
        // field leave.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .imePadding()
        ) {
            // Header: drag handle + title + close button
            ModalHeader(onDismiss = onDismiss)

            // Search bar
            SearchField(
                text = searchText,
                onTextChange = { searchText = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp)
                    .padding(bottom = 8.dp)
            )

            // searchUsStates returning no states is the only case that swaps the list for the
            // no-results view.
            if (displayedStates.isEmpty()) {
                // Empty search state
                EmptySearchView(
                    modifier = Modifier.weight(1f)
                )
            } else {
                // State list
                StateList(
                    states = displayedStates,
                    selectedStateCode = selectedStateCode,
                    onStateSelected = { state ->
                        onStateSelected(state)
                        onDismiss()
                    },
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 32.dp)
                )
            }
        }
    }
}

/**
 * Header with a centred title between two 32 dp slots at the start and the end. Only the start
 * slot reacts to taps.
 */
@Composable
private fun ModalHeader(onDismiss: () -> Unit, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.fillMaxWidth()
    ) {
        // Drag handle
        Box(
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp, bottom = 4.dp),
            contentAlignment = Alignment.Center
        ) {
            // RoundedCornerShape(50) is a percentage, so the 36 by 5 dp bar gets fully rounded
            // ends.
            Box(
                modifier = Modifier
                    .size(width = 36.dp, height = 5.dp)
                    .clip(RoundedCornerShape(50))
                    .background(Color(0xFFCFCFCF))
            )
        }
        // The three children overlap in one Box and are placed by align, not laid out in sequence,
        // so the title's centring does not depend on the width of the close button.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, top = 4.dp, end = 20.dp, bottom = 24.dp)
        ) {
            // Close button
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .size(32.dp)
                    .clip(RoundedCornerShape(50))
                    .background(ThemeManager.surface2)
                    .clickable { onDismiss() },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = stringResource(R.string.common_close),
                    modifier = Modifier.size(16.dp),
                    tint = ThemeManager.pillText
                )
            }
            // Title
            Text(
                text = stringResource(R.string.kyb_field_region),
                style = DiditTypography.headline,
                color = ThemeManager.primary,
                modifier = Modifier.align(Alignment.Center)
            )
            // Balances the close button so the title stays centered
            Spacer(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .size(32.dp)
            )
        }
    }
}

/**
 * Stateless: the text is owned by the caller, and every edit, including clearing, goes through
 * onTextChange.
 */
@Composable
private fun SearchField(
    text: String,
    onTextChange: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // The same shape is used for the clip, the background and the border, so all three follow one
    // outline.
    val shape = RoundedCornerShape(ThemeManager.radiusPanel)
    // In TextStyle.merge, any attribute DiditTypography.body sets takes precedence, so pillText
    // remains the text colour only if body leaves its colour unspecified.
    BasicTextField(
        value = text,
        onValueChange = onTextChange,
        modifier = modifier,
        textStyle = TextStyle(
            color = ThemeManager.pillText
        ).merge(DiditTypography.body),
        singleLine = true,
        cursorBrush = SolidColor(ThemeManager.panel),
        decorationBox = { innerTextField ->
            Row(modifier = Modifier
                .fillMaxWidth()
                .clip(shape)
                .background(ThemeManager.surface2, shape)
                .border(width = 2.dp, color = ThemeManager.surface2, shape = shape)
                .padding(horizontal = 4.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier.size(36.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Default.Search,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = ThemeManager.placeholder
                    )
                }
                Box(modifier = Modifier
                    .weight(1f)
                    ){
                    // The placeholder is stacked under innerTextField in the same Box and appears
                    // only while the text is empty, so the two never show together.
                    if (text.isEmpty()) {
                        Text(
                            text = stringResource(R.string.country_search_placeholder),
                            style = DiditTypography.body,
                            color = ThemeManager.placeholder
                        )
                    }
                    innerTextField()
                }
                // The clear button appears only when there is text. It sends an empty string
                // through onTextChange, which resets the query held by the parent.
                if (text.isNotEmpty()) {
                    IconButton(
                        onClick = { onTextChange("") },
                        modifier = Modifier.size(24.dp)
                    ) {
                        Icon(
                            imageVector = Icons.Default.Close,
                            contentDescription = null,
                            modifier = Modifier.size(17.dp),
                            tint = ThemeManager.pillText
                        )
                    }
                }
            }
        }
    )
}

@Composable
private fun StateList(
    states: List<UsState>,
    selectedStateCode: String,
    onStateSelected: (UsState) -> Unit,
    modifier: Modifier = Modifier
) {
    // The remembered list state feeds both the LazyColumn and the derived bottom check, so both
    // read the same scroll position.
    val listState = rememberLazyListState()
    // True only when the last visible item is the last item overall. For example, with 50 states
    // it holds once index 49 is laid out, and the fade is then turned off. An empty list gives no
    // visible item and so reads as not at the bottom.
    val isAtBottom by remember {
        derivedStateOf {
            val lastItem = listState.layoutInfo.visibleItemsInfo.lastOrNull()
            val totalItems = listState.layoutInfo.totalItemsCount
            lastItem != null && lastItem.index == totalItems - 1
        }
    }
    // The fade is drawn inside drawWithContent, where sizes are in pixels, so this value is 40
    // pixels at every screen density, not 40 dp.
    val fadeHeight = 40f

    Box(
        modifier = modifier
    ) {
        LazyColumn(
            state = listState,
            modifier = Modifier
                .fillMaxSize()
                .bottomFadingEdge(fadeHeight, !isAtBottom),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            // Item keys are the state codes, so each code must appear only once in states, because
            // LazyColumn rejects duplicate keys.
            items(states, key = { it.code }) { state ->
                val isSelected = state.code == selectedStateCode.uppercase()
                StateListItem(
                    state = state,
                    isSelected = isSelected,
                    onClick = { onStateSelected(state) }
                )
            }
        }
    }
}

// Erases the bottom fadeHeight pixels with a gradient; the offscreen layer lets DstOut act on the content only.
private fun Modifier.bottomFadingEdge(fadeHeight: Float, isVisible: Boolean): Modifier {
    return this
        .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
        .drawWithContent {
            // The content is drawn first so the gradient rectangle drawn after it has pixels to
            // erase.
            drawContent()
            if (isVisible) {
                // The first two stops keep the list untouched down to 1 - fadeHeight/height, and
                // erasing then ramps up to full at the bottom edge. With a 400 px tall list the
                // stop is at 0.9: the top 360 px stay intact, and the last 40 px fade out.
                val fadeBrush = Brush.verticalGradient(
                    colorStops = *arrayOf(
                        0f to Color.Transparent,
                        (1f - fadeHeight / size.height) to Color.Transparent,
                        1f to Color.Black
                    )
                )
                // DstOut removes destination pixels in proportion to the brush's alpha, so
                // transparent stops leave content as it is and the black end clears it completely.
                drawRect(brush = fadeBrush, blendMode = BlendMode.DstOut)
            }
        }
}

@Composable
private fun StateListItem(
    state: UsState,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The whole row is the touch target. The clip before clickable keeps the ripple inside the 8
    // dp rounded corners.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(9.dp)
    ) {
        // Selection is shown only by the heavier font weight on the name. The trailing code looks
        // the same whether or not the row is selected.
        Text(
            text = state.name,
            style = DiditTypography.body,
            color = ThemeManager.secondary,
            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
            modifier = Modifier.weight(1f)
        )
        Text(
            text = state.code,
            style = DiditTypography.smallCaption,
            color = ThemeManager.surface1
        )
    }
}

@Composable
private fun EmptySearchView(modifier: Modifier = Modifier) {
    // The modifier from the caller carries the weight, so the message is centred in the space the
    // list would otherwise take.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
            modifier = Modifier.size(48.dp),
            tint = ThemeManager.surface1
        )

        Spacer(modifier = Modifier.height(DiditDimensions.spacingMD))

        Text(
            text = stringResource(R.string.country_no_results),
            style = DiditTypography.headline,
            color = ThemeManager.primary
        )

        Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))

        Text(
            text = stringResource(R.string.country_try_different_search),
            style = DiditTypography.body,
            color = ThemeManager.secondary
        )
    }
}
