/*
 * Draws the face-capture screen chrome over a camera preview: a light dim with a clear oval hole,
 * a coloured oval outline on the same rectangle, and a bottom column with the instruction,
 * optional zoom pills and a control row. The oval's size and centre are worked out once from the
 * available constraints, converted to pixels, and shared by both drawing layers so the hole and
 * the outline always match. The outline colour is driven by `framingState` and `isSuccess`.
 * `isSuccess` also hides the instruction and the shutter.
 */
package me.didit.sdk.features.face.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import me.didit.sdk.features.document.camera.CameraZoomControl
import me.didit.sdk.features.document.camera.cameraZoomPillSpacing
import me.didit.sdk.features.document.camera.selectableActiveZoomIndex
import me.didit.sdk.features.face.models.FaceFramingState
import me.didit.sdk.ui.theme.DiditColors
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Face capture overlay: dimmed backdrop with an oval cutout, an animated oval guide border,
 * the instruction, an optional zoom row and a control row with the camera-switch slot
 * and the shutter button.
 */
@Composable
public fun FaceFrameOverlay(
    instruction: String,
    framingState: FaceFramingState = FaceFramingState.SEARCHING,
    isSuccess: Boolean = false,
    showCameraButton: Boolean = true,
    privacyModeEnabled: Boolean = false,
    zoomLevels: List<Double> = emptyList(),
    activeZoomLevel: Double? = null,
    isZoomEnabled: Boolean = true,
    onZoomLevelChange: ((Double) -> Unit)? = null,
    cameraSwitchContent: (@Composable () -> Unit)? = null,
    onCapture: (() -> Unit)? = null
) {
    // The branches are checked in order, so `isSuccess` gives the success colour even while
    // `framingState` is ADJUST. Changes fade over 200 ms instead of jumping.
    val borderColor by animateColorAsState(
        targetValue = when {
            isSuccess || framingState == FaceFramingState.CAPTURING ||
                framingState == FaceFramingState.SUCCESS -> DiditColors.success
            framingState == FaceFramingState.ADJUST -> DiditColors.warning
            else -> ThemeManager.background.copy(alpha = 0.60f)
        },
        animationSpec = tween(200),
        label = "alignment"
    )
    // The stroke is drawn centred on the oval's edge, so half of this width (5 dp) falls inside
    // the cutout and half falls on the dimmed area.
    val strokeDp = 10.dp

    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        val w = maxWidth
        val h = maxHeight

        // In portrait the width is the base, and in landscape the height is. For example, 400×800
        // dp gives a width of 256 dp and a height of 256/0.79 ≈ 324 dp. A screen of 800×400 dp
        // gives a height of 256 dp and a width of 256×0.74 ≈ 189 dp.
        val (faceWDp, faceHDp) = if (h > w) {
            val fw = w * 0.64f
            fw to fw / 0.79f
        } else {
            val fh = h * 0.64f
            fh * 0.74f to fh
        }
        // Oval sits slightly above the vertical center.
        val borderCenterYDp = h / 2f - 32.dp
        val borderCenterXDp = w / 2f

        // DrawScope works in pixels, so every dp value used by the two drawWithContent blocks is
        // converted here, outside the draw lambdas.
        val density = LocalDensity.current
        val fw = with(density) { faceWDp.toPx() }
        val fh = with(density) { faceHDp.toPx() }
        val cx = with(density) { borderCenterXDp.toPx() }
        val cy = with(density) { borderCenterYDp.toPx() }
        val strokePx = with(density) { strokeDp.toPx() }

        // Offscreen layer so the cleared oval punches through the dimmed backdrop.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
                .drawWithContent {
                    // The whole area is dimmed to 10% black, and then the oval is drawn with
                    // BlendMode.Clear, which zeroes those pixels. Because of the offscreen
                    // strategy above, only this layer's dim is erased, not what lies beneath the
                    // composable.
                    drawRect(color = Color.Black.copy(alpha = 0.10f))
                    drawOval(
                        color = Color.Black,
                        topLeft = Offset(cx - fw / 2f, cy - fh / 2f),
                        size = Size(fw, fh),
                        blendMode = BlendMode.Clear
                    )
                }
        )

        // This is a separate layer without offscreen compositing, so the outline blends normally
        // over the preview. It reads the animated `borderColor` at draw time.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .drawWithContent {
                    // It uses the same topLeft and size as the cutout, so the outline traces the
                    // hole's edge exactly.
                    drawOval(
                        color = borderColor,
                        topLeft = Offset(cx - fw / 2f, cy - fh / 2f),
                        size = Size(fw, fh),
                        style = Stroke(width = strokePx)
                    )
                }
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .navigationBarsPadding()
                .padding(bottom = DiditDimensions.spacingMD),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The outer padding keeps the pill away from the screen edges. The background then
            // paints the pill, and the inner padding spaces the text inside it.
            if (!isSuccess) {
                Text(
                    text = instruction,
                    color = Color.White,
                    style = DiditTypography.headline,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .padding(horizontal = DiditDimensions.spacingXL)
                        .background(
                            color = Color.Black.copy(alpha = 0.1f),
                            shape = RoundedCornerShape(12.dp)
                        )
                        .padding(horizontal = DiditDimensions.spacingXL, vertical = DiditDimensions.spacingMD)
                )
            }

            Spacer(modifier = Modifier.height(DiditDimensions.spacingLG))

            // The zoom row appears only when a change callback exists and
            // `selectableActiveZoomIndex` gives a non-negative index for the current levels. The
            // extra spacer after it is added only in that case.
            if (onZoomLevelChange != null &&
                selectableActiveZoomIndex(zoomLevels, activeZoomLevel) >= 0
            ) {
                // `!isSuccess` is passed positionally, so zoom behaviour follows the same success
                // flag that hides the shutter.
                CameraZoomControl(
                    zoomLevels,
                    activeZoomLevel,
                    isZoomEnabled,
                    !isSuccess,
                    onZoomLevelChange,
                    Modifier.cameraZoomPillSpacing(),
                )
                Spacer(modifier = Modifier.height(DiditDimensions.spacingLG))
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = DiditDimensions.spacingLG),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center,
            ) {
                // This 44 dp slot is reserved even when `cameraSwitchContent` is null. It is
                // mirrored by the 44 dp spacer at the end, so the two weighted spacers keep the
                // shutter centred in the row.
                Box(
                    modifier = Modifier.size(44.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    cameraSwitchContent?.invoke()
                }

                Spacer(modifier = Modifier.weight(1f))

                if (showCameraButton && !isSuccess) {
                    // Shadow is applied before clip so the elevation is not cut off. The click
                    // only forwards to `onCapture` when that callback is set.
                    IconButton(
                        onClick = { onCapture?.invoke() },
                        modifier = Modifier
                            .size(64.dp)
                            .shadow(elevation = 8.dp, shape = CircleShape)
                            .clip(CircleShape)
                            .background(Color.White),
                    ) {
                        captureIcon()
                    }
                } else {
                    // This placeholder matches the shutter's 64 dp, so the row keeps its height
                    // and the side slots stay put when the shutter is hidden.
                    Spacer(Modifier.size(64.dp))
                }

                Spacer(modifier = Modifier.weight(1f))
                Spacer(Modifier.width(44.dp))
            }

            // This fixed gap sits below the control row and is added on top of the navigation-bar
            // padding and the bottom spacing on the column.
            Spacer(modifier = Modifier.height(50.dp))
        }
    }
}
