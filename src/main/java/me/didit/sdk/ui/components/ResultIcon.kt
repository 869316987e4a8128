/*
 * Draws an animated outcome badge: a ring sweeps around from the top, then a stroked glyph grows
 * and fades in about its pivot. Two remembered Animatables hold all the animation state. Each is
 * started by its own LaunchedEffect keyed on Unit, so both run at the same time and only once
 * while the icon stays in composition. glyphPath and glyphPivot give each variant's shape in
 * 64-unit coordinates, and the Canvas multiplies them by one factor taken from its width.
 */
package me.didit.sdk.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import me.didit.sdk.ui.theme.DiditColors
import kotlinx.coroutines.delay

/**
 * Icon shown on the results screen illustrating the outcome. Ring draw-in
 * runs 0–600 ms, the glyph pop-in runs 550–1000 ms. All artwork is vector
 * (64×64 source viewport), scaled with the given `size`.
 */
@Composable
fun ResultIcon(
    variant: ResultIconVariant,
    modifier: Modifier = Modifier,
    size: Dp = 72.dp,
) {
    val color =
        when (variant) {
            ResultIconVariant.SUCCESS -> DiditColors.success
            ResultIconVariant.REVIEW -> DiditColors.warning
            ResultIconVariant.ERROR -> DiditColors.error
        }

    // The Canvas reads these values while drawing, so each animation frame triggers a redraw
    // without a recomposition.
    val ringProgress = remember { Animatable(0f) }
    val glyphProgress = remember { Animatable(0f) }

    LaunchedEffect(Unit) {
        ringProgress.animateTo(
            targetValue = 1f,
            animationSpec = tween(durationMillis = 600, delayMillis = 0, easing = ringDrawEasing),
        )
    }
    // This runs as a separate effect so that the delay does not hold up the ring's animation in
    // the first effect.
    LaunchedEffect(Unit) {
        delay(GLYPH_POP_DELAY_MS)
        glyphProgress.animateTo(
            targetValue = 1f,
            animationSpec = tween(durationMillis = 450, delayMillis = 0, easing = glyphPopEasing),
        )
    }

    Canvas(modifier = modifier.size(size)) {
        // Only the width is used, which fits because the default modifier makes the canvas square.
        // For example, a width of 144 px gives a factor of 144 / 64 = 2.25.
        val scale = this.size.width / VIEW_BOX
        val stroke = Stroke(
            width = STROKE_WIDTH * scale,
            cap = StrokeCap.Round,
            join = StrokeJoin.Round,
        )

        // --- Ring: draw-in from the top. The review ring sweeps
        // clockwise; the others sweep counter-clockwise.
        val sweep = ringProgress.value * 360f
        // A positive sweep runs clockwise and a negative sweep runs counter-clockwise. Both start
        // at -90°, the top of the ring.
        val sweepAngle = if (variant == ResultIconVariant.REVIEW) sweep else -sweep
        val ringInset = RING_INSET * scale
        // The arc's bounds are inset on every side by the same amount, so they shrink by twice the
        // inset and stay centred. At a factor of 2.25 the inset is about 12 px and the bounds are
        // about 24 px smaller.
        val ringShrink = 2f * RING_INSET * scale
        drawArc(
            color = color,
            startAngle = -90f,
            sweepAngle = sweepAngle,
            useCenter = false,
            topLeft = Offset(ringInset, ringInset),
            size = Size(this.size.width - ringShrink, this.size.height - ringShrink),
            style = stroke,
        )

        // --- Glyph: quick pop-in around the glyph's pivot ---
        val glyphOpacity = glyphProgress.value.coerceIn(0f, 1f)
        // Nothing is drawn until the glyph animation starts, so for the first 550 ms only the ring
        // shows.
        if (glyphOpacity > 0f) {
            // The scale goes from 0.3 up to 1. It uses the raw value, so the easing's overshoot
            // briefly makes the glyph larger than full size, while the alpha is clamped at 1.
            val s = 0.3f + glyphProgress.value * 0.7f
            // The pivot is given in viewport units, so it is scaled into canvas pixels the same
            // way as the path.
            val pivot = glyphPivot(variant) * scale
            withTransform({ scale(scaleX = s, scaleY = s, pivot = pivot) }) {
                drawPath(
                    path = glyphPath(variant, scale),
                    color = color.copy(alpha = glyphOpacity),
                    style = stroke,
                )
            }
        }
    }
}

/** Glyph geometry in the 64×64 source viewport, scaled into canvas px. */
private fun glyphPath(variant: ResultIconVariant, s: Float): Path {
    // Each path is left open and drawn with the shared stroke. ERROR calls moveTo twice to get two
    // separate crossing lines.
    val icon = Path()
    when (variant) {
        ResultIconVariant.SUCCESS -> {
            icon.moveTo(21f * s, 32.0161f * s)
            icon.lineTo(28.3247f * s, 39.3408f * s)
            icon.lineTo(43f * s, 24.6914f * s)
        }
        ResultIconVariant.REVIEW -> {
            icon.moveTo(41.8956f * s, 40.4794f * s)
            icon.lineTo(33.6295f * s, 35.5464f * s)
            icon.cubicTo(
                32.1896f * s, 34.6932f * s,
                31.0164f * s, 32.64f * s,
                31.0164f * s, 30.9601f * s,
            )
            icon.lineTo(31.0164f * s, 20.0276f * s)
        }
        ResultIconVariant.ERROR -> {
            icon.moveTo(24.9299f * s, 24.9336f * s)
            icon.lineTo(39.0721f * s, 39.0757f * s)
            icon.moveTo(24.9297f * s, 39.0757f * s)
            icon.lineTo(39.0718f * s, 24.9336f * s)
        }
    }
    return icon
}

/** Center of each glyph in the 64×64 viewport — the pop-in's scale pivot. */
private fun glyphPivot(variant: ResultIconVariant): Offset =
    when (variant) {
        ResultIconVariant.SUCCESS -> Offset(32f, 32.0161f)
        ResultIconVariant.REVIEW -> Offset(36.456f, 30.2535f)
        ResultIconVariant.ERROR -> Offset(32.0009f, 32.0047f)
    }

/** The 64×64 source artwork's coordinate space. */
private const val VIEW_BOX = 64f
private const val STROKE_WIDTH = 4f
private const val RING_INSET = 5.3359f
/**
 * This is 50 ms shorter than the 600 ms ring animation, so the glyph starts appearing just before
 * the ring closes.
 */
private const val GLYPH_POP_DELAY_MS = 550L

/** CSS `ease-out` — cubic-bezier(0, 0, .58, 1). */
private val ringDrawEasing = CubicBezierEasing(0f, 0f, 0.58f, 1f)

/** CSS `cubic-bezier(.34, 1.56, .64, 1)` pop easing (slightly overshoots). */
private val glyphPopEasing = CubicBezierEasing(0.34f, 1.56f, 0.64f, 1f)
