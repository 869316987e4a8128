/*
 * Builds the transform used when ModalState changes: a default fadeIn combined with A over a 500
 * ms tween and IntIdentityMapper, joined by f to a 500 ms fadeOut.
 */
package app.modal

import androidx.compose.animation.A
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.f
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import viewmodel.ModalState

internal val ContentFadeTransition: AnimatedContentTransitionScope<ModalState>.() -> ContentTransform = {
    (fadeIn() + A(tween(500), IntIdentityMapper))
        .f(fadeOut(tween(500)))
}
