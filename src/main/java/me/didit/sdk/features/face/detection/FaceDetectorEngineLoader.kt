/*
 * Builds the optional face detector by reflection, so a caller gets either a working engine or
 * null and must fall back to manual capture on null.
 */
package me.didit.sdk.features.face.detection

import android.util.Log
import me.didit.sdk.core.utils.SdkLogger

/**
 * Reflectively loads the MediaPipe-backed face detector when the optional
 * `didit-sdk-autodetection` module is bundled. Returns null when it is missing
 * or cannot be instantiated.
 */
internal object FaceDetectorEngineLoader {
    private const val IMPL_CLASS =
        "me.didit.sdk.autodetection.ml.MediaPipeFaceDetector"

    fun create(): FaceDetectorEngine? {
        // The class needs a no-argument constructor. A class that loads but is not a
        // FaceDetectorEngine fails the cast and lands in the Throwable branch.
        return try {
            Class.forName(IMPL_CLASS)
                .getDeclaredConstructor()
                .newInstance() as FaceDetectorEngine
        } catch (e: ClassNotFoundException) {
            // Both branches log only when SdkLogger reports that logging is enabled.
            if (SdkLogger.isEnabled()) {
                Log.i(
                    "DiditSDK",
                    "[FaceDetectorEngineLoader] MediaPipe auto-detection not bundled; manual capture only. Add 'me.didit:didit-sdk-autodetection' to enable."
                )
            }
            null
        } catch (t: Throwable) {
            if (SdkLogger.isEnabled()) {
                Log.e(
                    "DiditSDK",
                    "[FaceDetectorEngineLoader] Failed to load MediaPipe face detector: ${t.message}"
                )
            }
            null
        }
    }
}
