/*
 * Another restart callback with the same effect: it reads the signal and writes it back plus one,
 * so 0 becomes 1.
 */
package me.didit.sdk.features.face.ui

import androidx.compose.runtime.MutableIntState

internal class CameraRestartIncrementerSecond(
    private val cameraRestartSignalDelegate: MutableIntState,
) : Function0<Unit> {
    override fun invoke() {
        val signal = readCameraRestartSignal(cameraRestartSignalDelegate)
        setCameraRestartSignal(cameraRestartSignalDelegate, signal + 1)
    }
}
