/*
 * Acts as a Compose effect result that disposes the wrapped face coordinator when Compose disposes
 * the effect.
 */
package me.didit.sdk.ui

import androidx.compose.runtime.DisposableEffectResult
import me.didit.sdk.features.face.FaceCoordinator

internal class FaceCoordinatorDisposable(
    private val faceCoordinator: FaceCoordinator
) : DisposableEffectResult {
    override fun dispose() {
        faceCoordinator.dispose()
    }
}
