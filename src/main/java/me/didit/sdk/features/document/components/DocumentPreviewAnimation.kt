/*
 * Shows a one-time guide animation over the camera preview for the kind of document and side to
 * present, then fades it out and removes it. `DocumentPreviewAnimation` holds four `Animatable`
 * values and a `showPreview` flag. A `LaunchedEffect` keyed on `isCameraReady` animates them in
 * sequence. Each recomposition passes the current values to `PassportPreview` or
 * `IdCardFlipPreview`, which turn them into 3D rotations and alpha. When the sequence ends,
 * `showPreview` becomes false and nothing is drawn again while this composition lives.
 */
package me.didit.sdk.features.document.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.didit.sdk.R
import androidx.compose.foundation.Image

@Composable
fun DocumentPreviewAnimation(
    isPassport: Boolean,
    isBackSide: Boolean,
    isCameraReady: Boolean,
    previewWidthPx: Float,
    previewHeightPx: Float,
    modifier: Modifier = Modifier
) {
    val density = LocalDensity.current
    // Pixel sizes are converted to dp with the current density so the box matches the preview, for
    // example 1080 px at density 3 gives 360 dp.
    val widthDp = with(density) { previewWidthPx.toDp() }
    val heightDp = with(density) { previewHeightPx.toDp() }

    // Because this flag is remembered and only ever set to false, a later change of
    // `isCameraReady` restarts the effect but fails its check, so the sequence plays at most once.
    var showPreview by remember { mutableStateOf(true) }

    // Animation states
    val coverAngle = remember { Animatable(0f) }
    val flipAngle = remember { Animatable(0f) }
    // The passport interior starts invisible until the cover opens, and both angles start flat at
    // 0 degrees.
    val contentAlpha = remember { Animatable(0f) }
    val overallAlpha = remember { Animatable(1f) }

    // Scaled by density because the graphics layer takes camera distance in pixels, so at density
    // 3 this is 36 and the perspective looks the same across screens.
    val cameraDistance = density.density * 12f

    // Keyed on `isCameraReady`: a change cancels any running sequence, leaving the animated values
    // wherever they stopped.
    LaunchedEffect(isCameraReady) {
        if (isCameraReady && showPreview) {
            // With the next delay, nothing moves until 1100 ms after the camera is ready.
            delay(100)
            delay(1000)

            when {
                isPassport -> {
                    // Passport Animation
                    launch {
                        // Runs in a child coroutine so the 800 ms cover turn overlaps the steps
                        // below instead of blocking them.
                        coverAngle.animateTo(
                            targetValue = 180f,
                            animationSpec = tween(800, easing = LinearOutSlowInEasing)
                        )
                    }
                    // The content fades in from 400 ms to 800 ms, finishing as the cover finishes,
                    // then holds 1000 ms and fades out over 600 ms, about 2400 ms in all.
                    delay(400)
                    contentAlpha.animateTo(1f, animationSpec = tween(400, easing = LinearOutSlowInEasing))
                    delay(1000)
                    overallAlpha.animateTo(0f, animationSpec = tween(600, easing = LinearOutSlowInEasing))
                    showPreview = false
                }
                // The flip suspends until done, so the 500 ms pause starts after it: 800 + 500 +
                // 600 = 1900 ms.
                !isPassport && isBackSide -> {
                    // ID Card back side animation
                    flipAngle.animateTo(
                        targetValue = 180f,
                        animationSpec = tween(800, easing = LinearOutSlowInEasing)
                    )

                    delay(500)
                    overallAlpha.animateTo(0f, animationSpec = tween(600, easing = LinearOutSlowInEasing))
                    showPreview = false

                }
                else -> {
                    // ID Card front side animation
                    overallAlpha.animateTo(0f, animationSpec = tween(600, easing = LinearOutSlowInEasing))
                    // The front side has no motion; the static card fades for 600 ms and is then
                    // removed.
                    showPreview = false
                }
            }
        }
    }


    // Reading the flag here makes the switch to false recompose and drop the whole box.
    if (!showPreview) return

    // `overallAlpha.value` is read during composition, so each animation frame recomposes this
    // tree.
    Box(
        modifier = modifier
            .size(widthDp, heightDp)
            .alpha(overallAlpha.value),
        contentAlignment = Alignment.Center
    ) {

        when {
            isPassport -> PassportPreview(
                coverAngle = coverAngle.value,
                contentAlpha = contentAlpha.value,
                widthDp = widthDp,
                heightDp = heightDp,
                cameraDistance = cameraDistance
            )
            // Reached only for non-passports, matching the branch order in the effect.
            isBackSide -> IdCardFlipPreview(
                flipAngle = flipAngle.value,
                widthDp = widthDp,
                heightDp = heightDp,
                cameraDistance = cameraDistance
            )
            else -> {
                Image(
                    painter = painterResource(R.drawable.ic_id_card_front),
                    contentDescription = null,
                    modifier = Modifier.size(width = widthDp, height = heightDp),
                    contentScale = ContentScale.Fit
                )
            }
        }

    }
}

/**
 * Stateless: the content image always sits underneath at `contentAlpha`, with the cover drawn on
 * top.
 */
@Composable
private fun PassportPreview(
    coverAngle: Float,
    contentAlpha: Float,
    widthDp: Dp,
    heightDp: Dp,
    cameraDistance: Float
) {
    Box(
        modifier = Modifier.size(widthDp, heightDp),
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(R.drawable.ic_passport_content),
            contentDescription = null,
            modifier = Modifier
                .size(widthDp, heightDp)
                .alpha(contentAlpha),
            contentScale = ContentScale.Fit
        )

        // At 90 degrees the cover is edge-on, so it is dropped from then on rather than drawn
        // mirrored for the rest of the 180-degree turn.
        if (coverAngle < 90f) {
            Image(
                painter = painterResource(R.drawable.ic_passport_cover),
                contentDescription = null,
                modifier = Modifier
                    .size(widthDp, heightDp)
                    .graphicsLayer {
                        rotationX = coverAngle
                        // A top-centre origin hinges the cover along its top edge, so `rotationX`
                        // swings the bottom edge away.
                        transformOrigin = TransformOrigin(0.5f, 0f)
                        this.cameraDistance = cameraDistance
                    },
                contentScale = ContentScale.Fit
            )
        }
    }
}

/**
 * Only one face is drawn at a time, switching at 90 degrees where both would be edge-on.
 */
@Composable
private fun IdCardFlipPreview(
    flipAngle: Float,
    widthDp: Dp,
    heightDp: Dp,
    cameraDistance: Float
) {
    Box(
        modifier = Modifier.size(widthDp, heightDp),
        contentAlignment = Alignment.Center
    ) {
        // Front side (rotation 0 to 90 degrees)
        if (flipAngle < 90f) {
            Image(
                painter = painterResource(R.drawable.ic_id_card_front),
                contentDescription = null,
                modifier = Modifier
                    .size(widthDp, heightDp)
                    .graphicsLayer {
                        rotationY = flipAngle
                        this.cameraDistance = cameraDistance
                    },
                contentScale = ContentScale.Fit
            )
        }

        // Back side (shown from 90 degrees on, turned a further 180 degrees)
        if (flipAngle >= 90f) {
            Image(
                painter = painterResource(R.drawable.ic_id_card_back),
                contentDescription = null,
                modifier = Modifier
                    .size(widthDp, heightDp)
                    .graphicsLayer {
                        // Adding 180 keeps the back face correct: at `flipAngle` 90 it is 270
                        // (edge-on, like 90), and at 180 it is 360, facing the viewer unmirrored.
                        rotationY = flipAngle + 180f
                        this.cameraDistance = cameraDistance
                    },
                contentScale = ContentScale.Fit
            )
        }
    }
}
