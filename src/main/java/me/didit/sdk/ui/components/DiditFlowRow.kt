/*
 * Lays out children left to right and wraps them into rows. Each child is measured once and packed
 * greedily into a row until the next one would pass the maximum width. The layout then takes the
 * width of its widest row and the summed row heights plus the gaps between rows. Rows are placed
 * top to bottom, each optionally centered within that width. The measure policy is remembered on
 * the two spacings and the centering flag, so it is only rebuilt when one of them changes.
 */
package me.didit.sdk.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Minimal flow-row via a custom [Layout]: items are laid out left to right and wrap onto a new row
 * once the next item would exceed the maximum width. Rows can optionally be centered horizontally.
 */
@Composable
internal fun DiditFlowRow(
    modifier: Modifier = Modifier,
    horizontalSpacing: Dp = 0.dp,
    verticalSpacing: Dp = 0.dp,
    centerRows: Boolean = false,
    content: @Composable () -> Unit,
) {
    val measurePolicy = remember(horizontalSpacing, verticalSpacing, centerRows) {
        object : MeasurePolicy {
            override fun MeasureScope.measure(
                measurables: List<Measurable>,
                constraints: Constraints,
            ): MeasureResult {
                // Spacings are converted to whole pixels once per pass, so packing, row widths and
                // placement all use the same integer gap.
                val hSpacing = horizontalSpacing.roundToPx()
                val vSpacing = verticalSpacing.roundToPx()

                // Measure each item with loose constraints (no floor, but still bounded by max).
                val looseConstraints = constraints.copy(minWidth = 0, minHeight = 0)
                val rowsPlaceables: MutableList<MutableList<Placeable>> = mutableListOf()
                var currentRow: MutableList<Placeable> = mutableListOf()
                var currentRowWidth = 0

                // The first item of a row is always accepted, even if it is wider than maxWidth,
                // so an oversized child gets a row to itself instead of leaving an empty row.
                // Example with maxWidth 100 and hSpacing 8, for widths 40, 50 and 30: 40 fits,
                // then 40+8+50=98 fits, then 98+8+30=136 is over 100 and wraps, giving rows
                // [40,50] and [30].
                for (measurable in measurables) {
                    val placeable = measurable.measure(looseConstraints)
                    val nextWidth = if (currentRow.isEmpty()) {
                        placeable.width
                    } else {
                        currentRowWidth + hSpacing + placeable.width
                    }
                    if (currentRow.isNotEmpty() && nextWidth > constraints.maxWidth) {
                        rowsPlaceables.add(currentRow)
                        currentRow = mutableListOf()
                        // A new row starts at the item's own width, because no spacing comes
                        // before the first item.
                        currentRowWidth = placeable.width
                    } else {
                        currentRowWidth = nextWidth
                    }
                    currentRow.add(placeable)
                }
                // Adds the last, unfinished row; with no children the row list stays empty.
                if (currentRow.isNotEmpty()) rowsPlaceables.add(currentRow)

                // Every stored row holds at least one item, so size-1 is never negative and maxOf
                // never sees an empty row.
                val rowWidths = rowsPlaceables.map { row -> row.sumOf { it.width } + (row.size - 1) * hSpacing }
                val rowHeights = rowsPlaceables.map { row -> row.maxOf { it.height } }

                // Width = widest row (shrink-wrap), clamped to the constraints. Vertical spacing is
                // added only between rows, not after the last one.
                val width = (rowWidths.maxOrNull() ?: 0).coerceIn(constraints.minWidth, constraints.maxWidth)
                // With zero rows, coerceAtLeast(0) keeps a negative spacing term out, so the
                // height comes out as 0 before clamping.
                val height = (rowHeights.sum() + (rowsPlaceables.size - 1).coerceAtLeast(0) * vSpacing)
                    .coerceIn(constraints.minHeight, constraints.maxHeight)

                return layout(width, height) {
                    var y = 0
                    rowsPlaceables.forEachIndexed { rowIdx, row ->
                        val rowW = rowWidths[rowIdx]
                        // The offset uses the final clamped width; it is clamped to 0 when a row
                        // is wider than that, as with an oversized child.
                        var x = if (centerRows) ((width - rowW) / 2).coerceAtLeast(0) else 0
                        row.forEach { placeable ->
                            placeable.place(x, y)
                            x += placeable.width + hSpacing
                        }
                        // The gap added after the last row is never read, because y is not used
                        // after the loop.
                        y += rowHeights[rowIdx] + vSpacing
                    }
                }
            }
        }
    }
    Layout(content = content, modifier = modifier, measurePolicy = measurePolicy)
}
