/*
 * Builds the optional document detector by reflection from a fixed class name, so the detector
 * only exists when the add-on artifact is on the classpath. Each create call returns a new
 * instance, or null when loading fails, logging the reason only if SdkLogger is enabled.
 */
package me.didit.sdk.core.ml

import android.util.Log
import me.didit.sdk.core.utils.SdkLogger

internal object DocumentDetectorEngineLoader {
    private const val IMPL_CLASS = "me.didit.sdk.autodetection.ml.MediaPipeDocumentDetector"

    fun create(): DocumentDetectorEngine? {
        return try {
            val clazz = Class.forName(IMPL_CLASS)
            val engine = clazz.getDeclaredConstructor().newInstance()
            engine as DocumentDetectorEngine
        } catch (_: ClassNotFoundException) {
            if (SdkLogger.isEnabled()) {
                Log.i(
                    "DiditSDK",
                    "[DocumentDetectorEngineLoader] MediaPipe auto-detection not bundled; " +
                        "manual capture only. Add 'me.didit:didit-sdk-autodetection' to enable.",
                )
            }
            null
        } catch (t: Throwable) {
            if (SdkLogger.isEnabled()) {
                Log.e(
                    "DiditSDK",
                    "[DocumentDetectorEngineLoader] Failed to load MediaPipe document detector: ${t.message}",
                )
            }
            null
        }
    }
}
