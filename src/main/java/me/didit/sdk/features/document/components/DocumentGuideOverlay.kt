/*
 * Draws the document capture guide: a dimmed screen with a rounded cutout shaped to the passport
 * or ID-card aspect ratio, a colored border, optional corner brackets, an optional sweeping scan
 * line and a preview animation over the cutout. The Canvas works out the frame rectangle while
 * drawing, writes its center and size into remembered state and reports it through
 * onGuideFrameChange. Those state values then size and place DocumentPreviewAnimation on a later
 * composition. Border and corner color follow detectionState, with the warning color in the
 * Detected state only when closenessScore or proximity feedback says the document is nearly in
 * place.
 */
package me.didit.sdk.features.document.components

import android.graphics.RectF
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import me.didit.sdk.core.ml.DetectionState
import me.didit.sdk.features.document.camera.ImageProcessor
import me.didit.sdk.ui.theme.DiditColors

/**
 * closenessScore at or above this value counts as almost there, so 0.6 qualifies and 0.59 does
 * not.
 */
private const val ALMOST_THERE_THRESHOLD = 0.6f

@Composable
fun DocumentGuideOverlay(
    isPassport: Boolean,
    isBackSide: Boolean = false,
    isCameraReady: Boolean = false,
    detectionState: DetectionState = DetectionState.Ready,
    closenessScore: Float = 0f,
    isScanning: Boolean = false,
    hasProximityFeedback: Boolean = false,
    autoDetectionEnabled: Boolean = true,
    onGuideFrameChange: ((RectF) -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // The ratio is used as width divided by height, because the frame height is later computed as
    // width / aspectRatio.
    val aspectRatio = if (isPassport) ImageProcessor.PASSPORT_ASPECT_RATIO else ImageProcessor.ID_CARD_ASPECT_RATIO

    val density = LocalDensity.current
    val horizontalPadding = with(density) { 24.dp.toPx() }
    val maxWidth = with(density) { 340.dp.toPx() }
    val cornerLength = with(density) { 35.dp.toPx() }
    val cornerStroke = with(density) { 5.dp.toPx() }
    val cornerRadius = with(density) { 12.dp.toPx() }
    val borderStroke = with(density) { 4.dp.toPx() }
    val frameInset = with(density) { 4.dp.toPx() }

    // These start at zero and are written from the Canvas draw block, so the preview animation
    // stays hidden until the frame has been drawn at least once.
    var frameCenterX by remember { mutableFloatStateOf(0f) }
    var frameCenterY by remember { mutableFloatStateOf(0f) }
    var frameWidthPx by remember { mutableFloatStateOf(0f) }
    var frameHeightPx by remember { mutableFloatStateOf(0f) }

    // Preview animation is sized to 95% of the frame height and centered on the frame
    val animScale = 0.95f
    // The height is scaled and the width is derived from it with the same ratio as the frame. For
    // a 200 px tall frame, the animation is 190 px tall and 190 * aspectRatio wide, which fits
    // inside the frame's 200 * aspectRatio width.
    val animFrameHeight = frameHeightPx * animScale
    val animFrameWidth = animFrameHeight * aspectRatio

    // Modifier.offset takes Dp, so the pixel top-left is converted back through density;
    // subtracting half the size centers the animation on the frame center.
    val animOffsetX = with(density) { (frameCenterX - (animFrameWidth / 2f)).toDp() }
    val animOffsetY = with(density) { (frameCenterY - (animFrameHeight / 2f)).toDp() }

    // Show "almost there" only when closenessScore >= threshold OR proximity feedback is active
    val isAlmostThere = closenessScore >= ALMOST_THERE_THRESHOLD || hasProximityFeedback
    // White covers every state without a usable document; the three success states all share the
    // success color.
    val color = when (detectionState) {
        is DetectionState.NoDocument -> Color.White
        is DetectionState.Loading -> Color.White
        is DetectionState.Ready -> Color.White
        is DetectionState.Detected -> {
            if (isAlmostThere) DiditColors.warning else Color.White
        }
        is DetectionState.Aligned -> DiditColors.success
        is DetectionState.Scanning -> DiditColors.success
        is DetectionState.Captured -> DiditColors.success
        is DetectionState.Error -> Color.White
    }

    val infiniteTransition = rememberInfiniteTransition(label = "scanning")
    // RepeatMode.Reverse makes the value run back and forth instead of jumping from 1 back to 0.
    val scanLineOffset by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1500, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "scanLine"
    )

    Box(modifier = modifier.fillMaxSize()) {
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer {
                    // An offscreen layer gives the Canvas its own buffer, so the BlendMode.Clear
                    // in drawOverlayWithCutout punches a transparent hole in this layer only,
                    // rather than clearing through to whatever is drawn below as black.
                    compositingStrategy = CompositingStrategy.Offscreen
                }
        ) {
            val canvasW = size.width
            val canvasH = size.height

            // The frame is as wide as the padded canvas, capped at 340 dp. At density 3 on a 1080
            // px canvas, that is min(1080 - 144, 1020) = 936 px, with left = 72 and the frame
            // centered vertically.
            val maxAvailableWidth = minOf(canvasW - (horizontalPadding * 2), maxWidth)
            val frameH = maxAvailableWidth / aspectRatio
            val left = (canvasW - maxAvailableWidth) / 2f
            val top = (canvasH - frameH) / 2f

            val frameRect = Rect(left, top, left + maxAvailableWidth, top + frameH)

            // Writing these states during drawing feeds the frame geometry back into composition
            // for the preview animation.
            frameCenterX = frameRect.center.x
            frameCenterY = frameRect.center.y
            frameWidthPx = maxAvailableWidth
            frameHeightPx = frameH

            // This runs on every draw pass, and that includes each scan-line frame while
            // isScanning, so the callback receives a new RectF in canvas pixels each time.
            onGuideFrameChange?.invoke(
                RectF(frameRect.left, frameRect.top, frameRect.right, frameRect.bottom)
            )

            // The dim layer is drawn first so the border stroke, which straddles the cutout edge,
            // lands on top of it.
            drawOverlayWithCutout(frameRect, cornerRadius, Color.Black.copy(alpha = 0.5f))

            drawRoundRect(
                color = color,
                topLeft = frameRect.topLeft,
                size = frameRect.size,
                cornerRadius = CornerRadius(cornerRadius),
                style = Stroke(width = borderStroke)
            )

            // The corner brackets are inset by frameInset so they sit just inside the border
            // stroke.
            if (autoDetectionEnabled) {
                drawCornerGuides(
                    frameRect.deflate(frameInset),
                    cornerLength,
                    cornerStroke,
                    cornerRadius,
                    color
                )
            }

            if (isScanning) {
                // scanLineOffset runs 0→1→0, 1.5s each way. The line's top moves between the frame
                // top and one line thickness above the frame bottom.
                val scanLineThickness = 6.dp.toPx()
                // For a frame with top 500 px, height 600 px and an 18 px line, yPos moves between
                // 500 and 1082.
                val yPos = frameRect.top + (frameRect.height - scanLineThickness) * scanLineOffset
                drawRect(
                    brush = Brush.horizontalGradient(
                        colors = listOf(
                            Color.Transparent,
                            DiditColors.success.copy(alpha = 0.6f),
                            DiditColors.success,
                            DiditColors.success.copy(alpha = 0.6f),
                            Color.Transparent
                        ),
                        startX = frameRect.left,
                        endX = frameRect.right
                    ),
                    topLeft = Offset(frameRect.left, yPos),
                    size = Size(frameRect.width, scanLineThickness)
                )
            }
        }

        // Preview animation centered on the guide frame
        if (frameWidthPx > 0f && animFrameWidth > 0f) {
            // The animation is only shown after frameWidthPx has been set by a draw pass.
            DocumentPreviewAnimation(
                isPassport = isPassport,
                isBackSide = isBackSide,
                isCameraReady = isCameraReady,
                previewWidthPx = animFrameWidth,
                previewHeightPx = animFrameHeight,
                modifier = Modifier
                    .offset(animOffsetX, animOffsetY)
            )
        }
    }
}

/**
 * Draws two segments per corner, eight in all. Each segment runs along an edge from radius to
 * length away from the corner, so the curved corner itself stays empty. With radius 12 dp and
 * length 35 dp, each segment is 23 dp long. Butt caps keep each segment ending exactly at those
 * points.
 */
private fun DrawScope.drawCornerGuides(
    frameRect: Rect,
    length: Float,
    width: Float,
    radius: Float,
    color: Color
) {
    drawLine(color, Offset(frameRect.left + radius, frameRect.top), Offset(frameRect.left + length, frameRect.top), width, StrokeCap.Butt)
    drawLine(color, Offset(frameRect.left, frameRect.top + radius), Offset(frameRect.left, frameRect.top + length), width, StrokeCap.Butt)
    drawLine(color, Offset(frameRect.right - radius, frameRect.top), Offset(frameRect.right - length, frameRect.top), width, StrokeCap.Butt)
    drawLine(color, Offset(frameRect.right, frameRect.top + radius), Offset(frameRect.right, frameRect.top + length), width, StrokeCap.Butt)
    drawLine(color, Offset(frameRect.left + radius, frameRect.bottom), Offset(frameRect.left + length, frameRect.bottom), width, StrokeCap.Butt)
    drawLine(color, Offset(frameRect.left, frameRect.bottom - radius), Offset(frameRect.left, frameRect.bottom - length), width, StrokeCap.Butt)
    drawLine(color, Offset(frameRect.right - radius, frameRect.bottom), Offset(frameRect.right - length, frameRect.bottom), width, StrokeCap.Butt)
    drawLine(color, Offset(frameRect.right, frameRect.bottom - radius), Offset(frameRect.right, frameRect.bottom - length), width, StrokeCap.Butt)
}

/**
 * The path covers the whole canvas with the rounded frame added on top. Whatever fill lands inside
 * the frame is removed by the Clear pass below.
 */
private fun DrawScope.drawOverlayWithCutout(frameRect: Rect, radius: Float, overlayColor: Color) {
    val path = Path().apply {
        addRect(Rect(0f, 0f, size.width, size.height))
        addRoundRect(RoundRect(frameRect, CornerRadius(radius)))
    }

    // SrcOver blends the half-transparent black over the layer's existing content.
    drawPath(path, overlayColor, blendMode = BlendMode.SrcOver)

    // Clear the frame area so the camera preview shows through
    drawRoundRect(
        color = Color.Transparent,
        topLeft = frameRect.topLeft,
        size = frameRect.size,
        cornerRadius = CornerRadius(radius),
        blendMode = BlendMode.Clear
    )
}
