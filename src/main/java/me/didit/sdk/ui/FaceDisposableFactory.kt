/*
 * Supplies the body of a DisposableEffect for the face flow. It returns a new
 * FaceCoordinatorDisposable, so disposing the effect also disposes the face coordinator.
 */
package me.didit.sdk.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import me.didit.sdk.features.face.FaceCoordinator

internal class FaceDisposableFactory(
    private val faceCoordinator: FaceCoordinator
) : (DisposableEffectScope) -> DisposableEffectResult {
    /**
     * The result depends only on the stored coordinator and does not read the effect scope.
     */
    override fun invoke(disposableEffect: DisposableEffectScope): DisposableEffectResult = FaceCoordinatorDisposable(faceCoordinator)
}
