package me.didit.sdk.features.sandbox

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Log
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.features.document.camera.ImageProcessor

/** Decodes the requested drawable, compresses it for file upload, and returns the bytes. Null on failure. */
internal object SandboxSampleLoader {

    fun loadJpegBytes(context: Context, resId: Int): ByteArray? {
        return try {
            // When decodeResource can't decode the resource it gives null, which is returned
            // without logging.
            val bitmap = BitmapFactory.decodeResource(context.resources, resId) ?: return null
            ImageProcessor.compressForFileUpload(bitmap)
        } catch (e: Exception) {
            if (SdkLogger.isEnabled()) {
                Log.e("DiditSDK", "[SandboxSampleLoader] Failed to decode sample resource: ${e.message}")
            }
            null
        }
    }
}
