/*
 * Draws a dashed rounded-rectangle outline behind the content, covering the whole drawing area,
 * with dash, gap and stroke sizes given in dp.
 */
package me.didit.sdk.ui.components

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Renders a rounded-rect outline with dashed/dotted segments.
 *
 * Use as `modifier.dashedBorder(...)`.
 */
public fun Modifier.dashedBorder(
  color: Color,
  cornerRadius: Dp,
  strokeWidth: Dp = 1.dp,
  dashLength: Dp = 6.dp,
  gapLength: Dp = 4.dp,
): Modifier = this.drawBehind {
  // The interval array alternates dash and gap pixels; phase 0 starts the pattern with a dash.
  val stroke = Stroke(
    width = strokeWidth.toPx(),
    pathEffect = PathEffect.dashPathEffect(floatArrayOf(dashLength.toPx(), gapLength.toPx()), 0f),
  )
  // One radius sets both axes, giving circular corners.
  val radiusPx = CornerRadius(cornerRadius.toPx())
  // The stroke is centred on the bounds, so half its width falls outside them.
  drawRoundRect(
    color = color,
    topLeft = Offset(0f, 0f),
    size = size,
    cornerRadius = radiusPx,
    style = stroke,
  )
}
