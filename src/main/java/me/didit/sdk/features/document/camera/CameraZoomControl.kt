/*
 * Draws a camera zoom selector as a translucent pill of round level buttons with a white thumb
 * that springs under the active level, plus a blurred full-screen image overlay that fades with a
 * snapshot's visibility flag. CameraZoomControl first turns the active level into an index through
 * selectableActiveZoomIndex and draws nothing when that index is negative. The index then goes to
 * thumbOffsetX, whose animated result positions the thumb. Each ZoomLevelButton reports taps on
 * inactive levels through onZoomLevelChange, so the caller owns the active level and must pass the
 * new value back before the thumb moves.
 */
package me.didit.sdk.features.document.camera

import android.view.HapticFeedbackConstants
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.os.ConfigurationCompat

import me.didit.sdk.R
import me.didit.sdk.ui.theme.DiditDimensions

/**
 * Enlarges the blurred snapshot by 5% about its center, so its edges lie past the layout bounds.
 */
private const val SNAPSHOT_OVERSCAN_SCALE = 1.05f

private val zoomButtonDiameter = 28.dp
private val zoomButtonSpacing = 4.dp
private val thumbDiameter = 40.dp

private val pillHorizontalPadding = 4.dp
private val pillVerticalPadding = 2.dp
/**
 * A 28dp button plus 2dp above and below gives 32dp; the 40dp thumb is taller and overhangs the
 * pill by 4dp at the top and bottom.
 */
private val pillHeight = zoomButtonDiameter + pillVerticalPadding * 2

// The thumb slides under the active button with a spring.
private val thumbColor = Color(0xFFFEFEFE)
/**
 * Dark label on the active button so it contrasts with the near-white thumb beneath it.
 */
private val activeLabelColor = Color(0xFF1A1A1A)
private val thumbSpring = spring<Dp>(dampingRatio = 0.85f, stiffness = 500f)
// Easing for the snapshot fade.
private val snapshotFadeEasing = CubicBezierEasing(0f, 0f, 0.2f, 1f)

/**
 * Levels are matched to activeZoomLevel by exact Double equality, and a tap only invokes
 * onZoomLevelChange; nothing moves until the caller passes a changed activeZoomLevel back in.
 */
@Composable
internal fun CameraZoomControl(
    zoomLevels: List<Double>,
    activeZoomLevel: Double?,
    isEnabled: Boolean = true,
    isVisible: Boolean = true,
    onZoomLevelChange: (Double) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Fewer than two levels, or an active level that is not in the list, shows nothing.
    val activeIndex = selectableActiveZoomIndex(zoomLevels, activeZoomLevel)
    if (activeIndex < 0) return

    val zoomLabel = stringResource(R.string.general_camera_zoom)
    // Fades the whole pill (thumb + buttons together).
    val visibilityAlpha by animateFloatAsState(
        targetValue = if (isVisible) 1f else 0f,
        animationSpec = tween(durationMillis = 300, easing = LinearOutSlowInEasing),
        label = "zoomPillVisibility",
    )
    // Combined with the visibility fade; a disabled control is drawn at 50%.
    val enabledAlpha = if (isEnabled) 1f else 0.5f
    // The target comes from the index, so a new active level springs the thumb from where it is
    // now; moving from index 0 to 2 goes from -2dp to 62dp.
    val thumbOffset by animateDpAsState(
        targetValue = thumbOffsetX(activeIndex),
        animationSpec = thumbSpring,
        label = "zoomThumbOffset",
    )

    // One format for the whole control; reconfigure only when the locale changes.
    val configuration = LocalConfiguration.current
    // Uses the first configured locale, and falls back to the JVM default when the locale list is
    // empty.
    val locale = ConfigurationCompat.getLocales(configuration)[0] ?: java.util.Locale.getDefault()
    // Keeps at most one fraction digit, so 1.0 prints as "1", and 0.5 prints as "0.5" in English
    // and "0,5" in German.
    val numberFormat = remember(locale) { java.text.NumberFormat.getInstance(locale).apply { maximumFractionDigits = 1 } }

    // Adds n buttons, n-1 gaps and the side padding; three levels give 8 + 84 + 8 = 100dp.
    val pillWidth = pillHorizontalPadding * 2 + zoomButtonDiameter * zoomLevels.size +
            zoomButtonSpacing * (zoomLevels.size - 1)

    Box(
        modifier =
            modifier
                .width(pillWidth)
                .height(pillHeight),
    ) {
        // requiredSize forces a 40dp height inside the 32dp parent and centers the overflow, so
        // the thumb exceeds the pill without growing the layout. This layer multiplies both fades,
        // so a visible but disabled pill is drawn at 0.5.
        Box(
            modifier =
                Modifier
                    .requiredSize(pillWidth, thumbDiameter)
                    .graphicsLayer { alpha = visibilityAlpha * enabledAlpha }
                    .semantics { contentDescription = zoomLabel },
        ) {
            Box(
                modifier =
                    Modifier
                        .align(Alignment.Center)
                        .size(pillWidth, pillHeight)
                        .background(Color.Black.copy(alpha = 0.4f), CircleShape),
            )
            // Aligned to the start, its x offset puts the thumb's center over the active button's
            // center. drawBehind paints the shadows before the background, so they sit beneath the
            // white disc.
            Box(
                modifier =
                    Modifier
                        .align(Alignment.CenterStart)
                        .offset(x = thumbOffset)
                        .size(thumbDiameter)
                        .drawBehind {
                            // Two stacked soft shadow layers under the thumb.
                            thumbShadowLayer(4.dp.toPx(), 6.dp.toPx(), (-1).dp.toPx())
                            // The second layer is tighter and closer: 18dp solid, 22dp outer,
                            // shifted 2dp down.
                            thumbShadowLayer(2.dp.toPx(), 4.dp.toPx(), (-2).dp.toPx())
                        }
                        .background(thumbColor, CircleShape),
            )
            // The row is pillWidth minus the side padding, so centering it puts the first button
            // at 4dp, which matches thumbOffsetX.
            Row(
                horizontalArrangement = Arrangement.spacedBy(zoomButtonSpacing),
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.align(Alignment.Center),
            ) {
                zoomLevels.forEach { level ->
                    val formattedLevel = numberFormat.format(level)
                    // With duplicate levels, every equal button shows as active, while indexOf
                    // puts the thumb under the first one.
                    val isActive = level == activeZoomLevel
                    // Taps are off while the pill is hidden or disabled, so a faded-out pill does
                    // not react.
                    ZoomLevelButton(
                        formattedLevel = formattedLevel,
                        isActive = isActive,
                        isInteractive = isEnabled && isVisible,
                        onClick = { onZoomLevelChange(level) },
                    )
                }
            }
        }
    }
}

private val thumbShadowColor = Color.Black.copy(alpha = 0.10f)
/**
 * Tapping the already active button does nothing: there is no haptic tick and no callback. Active
 * labels show a trailing x at 12sp in dark; the others show the bare number at 10sp in white at
 * 70%. Tabular figures keep all digit widths equal.
 */
@Composable
private fun ZoomLevelButton(
    formattedLevel: String,
    isActive: Boolean,
    isInteractive: Boolean,
    onClick: () -> Unit,
) {
    val hapticView = LocalView.current

    val labelColor by animateColorAsState(
        targetValue = if (isActive) activeLabelColor else thumbColor.copy(alpha = 0.7f),
        animationSpec = tween(durationMillis = 200),
        label = "zoomLabelColor",
    )

    // indication = null means no ripple is drawn on press.
    Box(
        modifier =
            Modifier
                .size(zoomButtonDiameter)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    enabled = isInteractive,
                    onClick = {
                        if (!isActive) {
                            hapticView.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                            onClick()
                        }
                    },
                ).semantics { selected = isActive },
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = if (isActive) "${formattedLevel}x" else formattedLevel,
            style =
                TextStyle(
                    fontSize = if (isActive) 12.sp else 10.sp,
                    fontWeight = FontWeight.Bold,
                    fontFeatureSettings = "tnum",
                ),
            color = labelColor,
        )
    }
}
/**
 * Nothing is drawn while snapshot is null, so clearing it removes the overlay at once. A fade-out
 * needs the snapshot kept with isVisible false until the fade ends.
 */
@Composable
internal fun ZoomSnapshotOverlay(
    snapshot: ZoomSnapshot?,
    modifier: Modifier = Modifier,
) {
    if (snapshot == null) return

    // Fades the snapshot in and out with its visibility flag.
    val visibilityAlpha by animateFloatAsState(
        targetValue = if (snapshot.isVisible) 1f else 0f,
        animationSpec =
            tween(
                durationMillis = SNAPSHOT_FADE_MS,
                easing = snapshotFadeEasing,
            ),
        label = "zoomSnapshotVisibility",
    )

    // Converts the bitmap only when a different bitmap arrives, not on every recomposition.
    val imageBitmap = remember(snapshot.bitmap) { snapshot.bitmap.asImageBitmap() }
    Image(
        bitmap = imageBitmap,
        contentDescription = null,
        contentScale = ContentScale.Crop,
        modifier =
            modifier
                .fillMaxSize()
                .graphicsLayer {
                    // Slight overscan of the blurred snapshot.
                    scaleX = SNAPSHOT_OVERSCAN_SCALE
                    scaleY = SNAPSHOT_OVERSCAN_SCALE
                    alpha = visibilityAlpha
                }.blur(16.dp),
    )
}

/**
 * Adds padding above and below the pill, taken from the shared dimensions.
 */
internal fun Modifier.cameraZoomPillSpacing() =
    padding(
        top = DiditDimensions.spacingXS,
        bottom = DiditDimensions.spacingSM,
    )

/**
 * Returns -1 when there are fewer than MIN_SELECTABLE_ZOOM_LEVELS levels, when activeZoomLevel is
 * null, or when the level is not found. Otherwise it returns the first index that holds an equal
 * value.
 */
internal fun selectableActiveZoomIndex(
    zoomLevels: List<Double>,
    activeZoomLevel: Double?,
): Int =
    if (zoomLevels.size < MIN_SELECTABLE_ZOOM_LEVELS || activeZoomLevel == null) {
        -1
    } else {
        zoomLevels.indexOf(activeZoomLevel)
    }
/**
 * The center of button i sits at padding + i*(28+4) + 14; subtracting half the 40dp thumb gives
 * the thumb's left edge. Index 0 yields 4 + 14 - 20 = -2dp, and index 1 yields 30dp.
 */
private fun thumbOffsetX(activeIndex: Int): Dp =
    pillHorizontalPadding +
        (zoomButtonDiameter + zoomButtonSpacing) * activeIndex +
        zoomButtonDiameter / 2 -
        thumbDiameter / 2

// Radial shadow: solid up to the spread-adjusted radius, then fading out over the blur distance.
private fun DrawScope.thumbShadowLayer(
    offsetY: Float,
    blur: Float,
    spread: Float,
) {
    // Positive y points down, so offsetY moves the shadow below the thumb.
    val shadowCenter = Offset(center.x, center.y + offsetY)
    // For the 40dp thumb, the first layer gives 19dp solid and 25dp outer, so the fade starts at
    // 0.76 of the radius. The clamp stops a large negative spread from making the radius negative.
    val solidRadius = (size.minDimension / 2 + spread).coerceAtLeast(0f)
    val outerRadius = solidRadius + blur
    drawCircle(
        brush =
            Brush.radialGradient(
                0f to thumbShadowColor,
                solidRadius / outerRadius to thumbShadowColor,
                1f to thumbShadowColor.copy(alpha = 0f),
                center = shadowCenter,
                radius = outerRadius,
            ),
        radius = outerRadius,
        center = shadowCenter,
    )
}
