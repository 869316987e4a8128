/*
 * Hands the captured bitmap, the recorded segment paths and the auto flag unchanged to the
 * coordinator's upload manager through uploadFace. Callers must already be running in a coroutine.
 */
package me.didit.sdk.features.face.ui

import android.graphics.Bitmap
import me.didit.sdk.features.face.FaceCoordinator

internal suspend fun uploadCapturedPhoto(
    coordinator: FaceCoordinator,
    bitmap: Bitmap,
    segmentPaths: List<String>,
    isAuto: Boolean,
) {
    coordinator.uploadManager.uploadFace(
        bitmap,
        segmentPaths,
        isAuto,
    )
}
