/*
 * Keeps two TensorFlow Lite model files in a DiditModels folder under the app cache directory, and
 * downloads each one over HTTP from ApiConfig.webUrl when it is missing. Each ensure call accepts
 * a cached file only when its byte length matches a fixed expected size. Otherwise it calls
 * downloadModel, which streams the response into a .tmp file, checks the length again and renames
 * the file into place. Every failure ends in null rather than a thrown exception. The clear
 * methods delete the folder or just the face file, so the next ensure call downloads again.
 */
package me.didit.sdk.core.ml

import android.content.Context
import android.util.Log
import me.didit.sdk.core.network.ApiConfig
import me.didit.sdk.core.utils.SdkLogger
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads and caches ML models from the SDK web URL.
 *
 * Models are stored in the app's cache directory.
 */
object ModelDownloader {

    /**
     * The folder sits under context.cacheDir, which Android may clear when storage runs low, so
     * callers must expect a download on any call.
     */
    private const val CACHE_DIR = "DiditModels"
    private const val DOCUMENT_MODEL_FILENAME = "model_float16_5.tflite"
    private const val FACE_MODEL_FILENAME = "blaze_face_short_range.tflite"

    // Expected document model file size
    private const val DOCUMENT_MODEL_EXPECTED_SIZE = 5_716_024L

    // Expected face model file size (~193KB)
    private const val FACE_MODEL_EXPECTED_SIZE = 193_536L

    /**
     * One client serves both models; the 120-second read timeout applies between reads rather than
     * to the whole transfer.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .build()

    /**
     * Ensures the document capture model is available (downloads if needed).
     * @return The model file, or null if download failed
     */
    suspend fun ensureModelAvailable(context: Context): File? {
        // A partial or stale file fails the exact length match and is downloaded again.
        val cacheDir = File(context.cacheDir, CACHE_DIR)
        val modelFile = File(cacheDir, DOCUMENT_MODEL_FILENAME)

        // Use cached model if valid
        if (modelFile.exists() && modelFile.length() == DOCUMENT_MODEL_EXPECTED_SIZE) {
            if (SdkLogger.isEnabled()) {
                Log.d(SdkLogger.SDK_TAG, "[ModelDownloader] Using cached model: ${modelFile.absolutePath} (${modelFile.length()} bytes)")
            }
            return modelFile
        }

        // HTTP errors and size mismatches come back from downloadModel as null, while a network
        // failure thrown by execute() is caught here, so both paths yield null.
        return try {
            downloadModel(context, modelFile, DOCUMENT_MODEL_FILENAME)
        } catch (e: Exception) {
            if (SdkLogger.isEnabled()) {
                Log.e(SdkLogger.SDK_TAG, "[ModelDownloader] Failed to download model: ${e.message}")
            }
            null
        }
    }

    /**
     * Ensures the face detection model is available (downloads if needed).
     * @return The model file, or null if download failed
     */
    suspend fun ensureFaceModelAvailable(context: Context): File? {
        val cacheDir = File(context.cacheDir, CACHE_DIR)
        val modelFile = File(cacheDir, FACE_MODEL_FILENAME)

        // Use cached model if valid
        if (modelFile.exists() && modelFile.length() == FACE_MODEL_EXPECTED_SIZE) {
            if (SdkLogger.isEnabled()) {
                Log.d(SdkLogger.SDK_TAG, "[ModelDownloader] Using cached face model: ${modelFile.absolutePath} (${modelFile.length()} bytes)")
            }
            return modelFile
        }

        return try {
            downloadModel(context, modelFile, FACE_MODEL_FILENAME)
        } catch (e: Exception) {
            if (SdkLogger.isEnabled()) {
                Log.e(SdkLogger.SDK_TAG, "[ModelDownloader] Failed to download face model: ${e.message}")
            }
            null
        }
    }

    /**
     * Returns targetFile on success, or null on an HTTP error, a missing body, a size mismatch, a
     * failed rename or a stream error; in the last three cases it deletes the temporary file.
     */
    private fun downloadModel(context: Context, targetFile: File, filename: String = DOCUMENT_MODEL_FILENAME): File? {
        val url = "${ApiConfig.webUrl}/$filename"

        if (SdkLogger.isEnabled()) {
            Log.i(SdkLogger.SDK_TAG, "[ModelDownloader] Downloading model from: $url")
        }

        // Ensure cache directory exists
        targetFile.parentFile?.mkdirs()

        val request = Request.Builder().url(url).build()

        // execute() is synchronous and sits outside the try block, so its exceptions reach the
        // caller's catch.
        val response = httpClient.newCall(request).execute()

        // The finally below does not cover this return or the null-body return, so each one closes
        // the response itself.
        if (!response.isSuccessful) {
            if (SdkLogger.isEnabled()) {
                Log.e(SdkLogger.SDK_TAG, "[ModelDownloader] Download failed: HTTP ${response.code}")
            }
            response.close()
            return null
        }

        val body = response.body
        if (body == null) {
            if (SdkLogger.isEnabled()) {
                Log.e(SdkLogger.SDK_TAG, "[ModelDownloader] Download failed: empty response body")
            }
            response.close()
            return null
        }

        // Download to temp file first, then rename
        val tempFile = File(targetFile.parentFile, "$filename.tmp")

        try {
            // OkHttp reports -1 when the length is unknown, and in that case no progress is
            // logged.
            val totalBytes = body.contentLength()
            var downloadedBytes = 0L

            // The temp file is kept in the same folder as the target so that the rename stays
            // within one directory. use closes both streams even when a read or write throws.
            tempFile.outputStream().use { output ->
                body.byteStream().use { input ->
                    val buffer = ByteArray(8192)
                    var bytesRead: Int

                    while (input.read(buffer).also { bytesRead = it } != -1) {
                        output.write(buffer, 0, bytesRead)
                        downloadedBytes += bytesRead

                        // Log progress periodically
                        if (totalBytes > 0) {
                            // Integer division: 1,143,205 of 5,716,024 bytes gives 114,320,500 /
                            // 5,716,024 = 20, so it logs 20%. Each 8 KB chunk that lands on a
                            // multiple of 20 logs, 0 included.
                            val progress = (downloadedBytes * 100 / totalBytes).toInt()
                            if (progress % 20 == 0 && SdkLogger.isEnabled()) {
                                Log.d(SdkLogger.SDK_TAG, "[ModelDownloader] Download progress: $progress%")
                            }
                        }
                    }
                }
            }

            // Unmapped names get null here, and the size check is skipped for them.
            val expectedSize = expectedSizeFor(filename)
            // For example, a transfer cut off at 5,000,000 bytes of the 5,716,024 expected is
            // deleted and null is returned.
            if (expectedSize != null && tempFile.length() != expectedSize) {
                if (SdkLogger.isEnabled()) {
                    Log.e(SdkLogger.SDK_TAG, "[ModelDownloader] Download failed: unexpected size ${tempFile.length()} bytes")
                }
                tempFile.delete()
                return null
            }

            // Rename temp file to final file
            if (tempFile.renameTo(targetFile)) {
                if (SdkLogger.isEnabled()) {
                    Log.i(SdkLogger.SDK_TAG, "[ModelDownloader] Model downloaded successfully: ${targetFile.length()} bytes")
                }
                return targetFile
            } else {
                if (SdkLogger.isEnabled()) {
                    Log.e(SdkLogger.SDK_TAG, "[ModelDownloader] Failed to rename temp file")
                }
                tempFile.delete()
                return null
            }

        } catch (e: Exception) {
            // Deletes the partial .tmp so that no stray file is left behind.
            if (SdkLogger.isEnabled()) {
                Log.e(SdkLogger.SDK_TAG, "[ModelDownloader] Download error: ${e.message}")
            }
            tempFile.delete()
            return null

        } finally {
            // Runs on every path past the body check, including the returns inside the try block.
            response.close()
        }
    }

    /**
     * These sizes must match the cache checks in both ensure methods.
     */
    private fun expectedSizeFor(filename: String): Long? = when (filename) {
        DOCUMENT_MODEL_FILENAME -> DOCUMENT_MODEL_EXPECTED_SIZE
        FACE_MODEL_FILENAME -> FACE_MODEL_EXPECTED_SIZE
        else -> null
    }

    /**
     * Clears all cached models.
     */
    fun clearCache(context: Context) {
        val cacheDir = File(context.cacheDir, CACHE_DIR)
        if (cacheDir.exists()) {
            // Removes both models and any leftover .tmp files.
            cacheDir.deleteRecursively()
            if (SdkLogger.isEnabled()) {
                Log.i(SdkLogger.SDK_TAG, "[ModelDownloader] Cache cleared")
            }
        }
    }

    /**
     * Clears only the face detection model cache.
     */
    fun clearFaceModelCache(context: Context) {
        val cacheDir = File(context.cacheDir, CACHE_DIR)
        val faceModelFile = File(cacheDir, FACE_MODEL_FILENAME)
        if (faceModelFile.exists()) {
            // The document model and any .tmp files are left in place.
            faceModelFile.delete()
            if (SdkLogger.isEnabled()) {
                Log.i(SdkLogger.SDK_TAG, "[ModelDownloader] Face model cache cleared")
            }
        }
    }
}
