package me.didit.sdk.features.document.camera

import androidx.camera.core.CameraSelector

/**
 * One selectable device camera, as listed by [CameraManager.availableCameraOptions].
 *
 * @property id camera2 id of the camera
 * @property name label shown in the camera menu
 * @property selector selector that binds exactly this camera
 * @property isFront whether the lens faces the user
 */
data class CameraOption(
    val id: String,
    val name: String,
    val selector: CameraSelector,
    val isFront: Boolean,
)
