package me.didit.sdk.ui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Modal bottom sheet in the SDK theme, opened fully expanded.
 *
 * @param heightFraction Part of the screen height the sheet takes; null wraps the content.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SdkBottomSheet(
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    containerColor: Color = ThemeManager.background,
    heightFraction: Float? = null,
    tonalElevation: Dp = 0.dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Skipping the half-expanded state keeps tall sheets (country lists) fully open.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = if (heightFraction != null) modifier.fillMaxHeight(heightFraction) else modifier,
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = DiditDimensions.radiusExtraLarge, topEnd = DiditDimensions.radiusExtraLarge),
        containerColor = containerColor,
        tonalElevation = tonalElevation,
        content = content,
    )
}
