/*
 * Turns camera frames and picked files into bounded JPEG bytes for upload, and checks image
 * dimensions and byte-size limits. Camera captures go through prepareForUpload:
 * cropToDocumentFrame cuts a centred document-shaped region, then compress scales it into the
 * upload bounds and searches for a JPEG quality that meets a byte target. cropToGuideFrame maps
 * the on-screen guide rectangle, widened by a margin, into bitmap pixels through the part of the
 * image the preview shows. Picked files go through processForUpload, which decodes with EXIF
 * orientation, bounds the size and re-encodes at a fixed quality. Each function recycles only the
 * intermediate bitmaps it created itself, and compares by reference first because a helper may
 * hand back its input.
 */
package me.didit.sdk.features.document.camera

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.util.Log
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.models.DocumentType
import java.io.ByteArrayOutputStream
import kotlin.math.max
import kotlin.math.min

object ImageProcessor {
    /**
     * Width divided by height: cropToDocumentFrame derives crop height as width / ratio.
     */
    const val PASSPORT_ASPECT_RATIO = 1.42f
    const val ID_CARD_ASPECT_RATIO = 1.586f

    /**
     * resizeForUpload caps width before height, e.g. 4000x3000 becomes 2500x1875.
     */
    private const val MAX_UPLOAD_WIDTH = 2500
    private const val MAX_UPLOAD_HEIGHT = 3000
    /**
     * Used by prepareForUpload as the compress target: 300 * 1024 = 307200 bytes.
     */
    private const val UPLOAD_TARGET_SIZE_KB = 300
    private const val MIN_RESIZE_DIMENSION = 400
    private const val MIN_DIMENSION = 300
    private const val MAX_DISPLAY_DIMENSION = 4096
    private const val MAX_FILE_UPLOAD_DIMENSION = 1200
    private const val FILE_UPLOAD_JPEG_QUALITY = 80
    /**
     * The guide is widened by 15% of its own width and height on each side before cropping.
     */
    private const val GUIDE_DISPLAY_MARGIN_RATIO = 0.15f
    /**
     * Inclusive limit of 10 * 1024 * 1024 = 10485760 bytes.
     */
    internal const val MAX_FILE_SIZE_BYTES = 10 * 1024 * 1024

    fun aspectRatio(documentType: DocumentType): Float = when (documentType) {
        DocumentType.PASSPORT -> PASSPORT_ASPECT_RATIO
        else -> ID_CARD_ASPECT_RATIO
    }

    /**
     * Returns null when any step throws. The caller's image is never recycled here.
     */
    fun prepareForUpload(image: Bitmap, documentType: DocumentType): ByteArray? {
        return try {
            val croppedBitmap = cropToDocumentFrame(image, aspectRatio(documentType))
            val compressed = compress(croppedBitmap, UPLOAD_TARGET_SIZE_KB)
            if (compressed == null && SdkLogger.isEnabled()) {
                Log.e("DiditSDK", "[ImageProcessor] Compression failed")
            }
            // The crop can be the input itself, through the fallback in cropToDocumentFrame or
            // when Bitmap.createBitmap covers the whole source, so only a distinct bitmap is
            // recycled.
            if (croppedBitmap != image && !croppedBitmap.isRecycled) {
                croppedBitmap.recycle()
            }
            compressed
        } catch (e: Exception) {
            if (SdkLogger.isEnabled()) {
                Log.e("DiditSDK", "[ImageProcessor] prepareForUpload failed: ${e.message}")
            }
            null
        }
    }

    fun cropToGuideFrame(
        image: Bitmap,
        guideFrame: RectF,
        previewWidth: Float,
        previewHeight: Float,
        actualPreviewBounds: Rect?,
    ): Bitmap? {
        // Empty guides and non-positive preview sizes are rejected because the preview sizes
        // become divisors of the scale factors below.
        if (guideFrame.isEmpty || previewWidth <= 0f || previewHeight <= 0f) return null

        // Supplied bounds are used only if they lie inside the bitmap and do not cover it in both
        // dimensions; otherwise the visible region is recomputed as a centred fill.
        val visibleRect = actualPreviewBounds
            ?.takeUnless { bounds ->
                bounds.isEmpty ||
                    bounds.left < 0 || bounds.top < 0 ||
                    bounds.right > image.width || bounds.bottom > image.height ||
                    (bounds.width() >= image.width && bounds.height() >= image.height)
            }
            ?: fillCenterVisibleRect(image.width, image.height, previewWidth, previewHeight)

        val horizontalMargin = guideFrame.width() * GUIDE_DISPLAY_MARGIN_RATIO
        val verticalMargin = guideFrame.height() * GUIDE_DISPLAY_MARGIN_RATIO
        // Example: a guide spanning x 100..900 gets a 120 margin, giving a left of 0 (clamped from
        // -20) and a right of 1020 in a 1080-wide preview.
        val displayLeft = max(0f, guideFrame.left - horizontalMargin)
        val displayTop = max(0f, guideFrame.top - verticalMargin)
        val displayRight = min(previewWidth, guideFrame.right + horizontalMargin)
        val displayBottom = min(previewHeight, guideFrame.bottom + verticalMargin)

        // After clamping to the preview, a guide lying wholly outside it leaves an empty or
        // inverted span.
        if (displayRight <= displayLeft || displayBottom <= displayTop) return null

        // Preview pixels map linearly onto visibleRect. Continuing the example with a visible
        // width of 607: xScale is about 0.562, so display x 0..1020 maps to about bitmap x
        // 656..1229.
        val xScale = visibleRect.width().toFloat() / previewWidth
        val yScale = visibleRect.height().toFloat() / previewHeight

        val left = (visibleRect.left + displayLeft * xScale).toInt().coerceIn(0, image.width)
        val top = (visibleRect.top + displayTop * yScale).toInt().coerceIn(0, image.height)
        // right and bottom are coerced to at least left and top, so width and height can't go
        // negative.
        val right = (visibleRect.left + displayRight * xScale).toInt().coerceIn(left, image.width)
        val bottom = (visibleRect.top + displayBottom * yScale).toInt().coerceIn(top, image.height)

        val width = right - left
        val height = bottom - top

        // Crops narrower or shorter than 2 pixels are treated as failures.
        if (width < 2 || height < 2) return null

        return try {
            Bitmap.createBitmap(image, left, top, width, height)
        } catch (e: Exception) {
            if (SdkLogger.isEnabled()) {
                Log.e("DiditSDK", "[ImageProcessor] cropToGuideFrame failed: ${e.message}")
            }
            null
        }
    }

    /**
     * Finds the centred part of the bitmap that has the preview's aspect ratio. A wider bitmap is
     * trimmed at the sides, otherwise at top and bottom. Example: a 1920x1080 bitmap in a
     * 1080x1920 preview has aspect 0.5625, so visibleWidth = 607, left = 656, giving Rect(656, 0,
     * 1263, 1080).
     */
    private fun fillCenterVisibleRect(
        bitmapWidth: Int,
        bitmapHeight: Int,
        previewWidth: Float,
        previewHeight: Float,
    ): Rect {
        val previewAspect = previewWidth / previewHeight
        return if (bitmapWidth.toFloat() / bitmapHeight > previewAspect) {
            val visibleWidth = (bitmapHeight * previewAspect).toInt()
            val left = (bitmapWidth - visibleWidth) / 2
            Rect(left, 0, left + visibleWidth, bitmapHeight)
        } else {
            val visibleHeight = (bitmapWidth / previewAspect).toInt()
            val top = (bitmapHeight - visibleHeight) / 2
            Rect(0, top, bitmapWidth, top + visibleHeight)
        }
    }

    /**
     * Both sides must be at least 300 pixels.
     */
    fun isImageDimensionsValid(bitmap: Bitmap): Boolean {
        return bitmap.width >= MIN_DIMENSION && bitmap.height >= MIN_DIMENSION
    }

    /**
     * Reads only the header through inJustDecodeBounds. Bytes whose bounds can't be read give
     * null, which callers can tell apart from false (too small).
     */
    fun isImageDimensionsValid(data: ByteArray): Boolean? {
        val options = android.graphics.BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        android.graphics.BitmapFactory.decodeByteArray(data, 0, data.size, options)
        val width = options.outWidth
        val height = options.outHeight
        if (width <= 0 || height <= 0) return null
        return width >= MIN_DIMENSION && height >= MIN_DIMENSION
    }

    fun isFileSizeValid(data: ByteArray): Boolean {
        return data.size <= MAX_FILE_SIZE_BYTES
    }

    // MARK: - POA File Size Limits

    internal const val MAX_POA_IMAGE_SIZE_BYTES = 6 * 1024 * 1024
    /**
     * 15 * 1024 * 1024 = 15728640 bytes. Both limits are inclusive.
     */
    internal const val MAX_POA_PDF_SIZE_BYTES = 15 * 1024 * 1024

    /** Validate POA file size. Returns (isValid, maxSizeMB). */
    fun isPoaFileSizeValid(data: ByteArray, isPdf: Boolean): Pair<Boolean, Int> {
        // The returned megabyte figures are literals, not derived from the constants above, so
        // changing a limit means changing both.
        return if (isPdf) {
            val ok = data.size <= MAX_POA_PDF_SIZE_BYTES
            ok to 15
        } else {
            val ok = data.size <= MAX_POA_IMAGE_SIZE_BYTES
            ok to 6
        }
    }

    /**
     * Decode raw image bytes with EXIF orientation applied, bound them to the upload
     * dimensions and re-encode as JPEG. Returns the original bytes if decoding fails.
     */
    fun processForUpload(imageData: ByteArray): ByteArray {
        // Any exception also yields the original bytes. The decoded bitmap belongs to this method,
        // so it is recycled after encoding.
        return try {
            val bitmap = decodeBitmapWithOrientation(imageData) ?: return imageData
            val resized = resizeForUpload(bitmap)
            val compressed = compressToJpeg(resized, FILE_UPLOAD_JPEG_QUALITY)
            // Encoding happens before recycling because compressToJpeg needs live pixels.
            if (resized != bitmap && !resized.isRecycled) resized.recycle()
            if (!bitmap.isRecycled) bitmap.recycle()
            compressed
        } catch (e: Exception) {
            if (SdkLogger.isEnabled()) Log.e("DiditSDK", "[ImageProcessor] processForUpload failed: ${e.message}")
            imageData
        }
    }

    /**
     * Caps the longest side at 1200 and encodes at quality 80. The input is not recycled, and null
     * means an exception occurred.
     */
    fun compressForFileUpload(bitmap: Bitmap): ByteArray? {
        return try {
            val resized = resizeIfNeeded(bitmap, MAX_FILE_UPLOAD_DIMENSION)
            val compressed = compressToJpeg(resized, FILE_UPLOAD_JPEG_QUALITY)
            if (resized != bitmap && !resized.isRecycled) {
                resized.recycle()
            }
            compressed
        } catch (e: Exception) {
            if (SdkLogger.isEnabled()) {
                Log.e("DiditSDK", "[ImageProcessor] compressForFileUpload failed: ${e.message}")
            }
            null
        }
    }

    /**
     * Caps the longest side at 4096 and returns the input unchanged when it already fits.
     */
    internal fun resizeForDisplay(bitmap: Bitmap): Bitmap {
        return resizeIfNeeded(bitmap, MAX_DISPLAY_DIMENSION)
    }

    /**
     * First tries quality 100 and returns it if it fits. Otherwise quality 50 decides the search
     * range: 50..100 if it fits, else 10..50. Bisection then keeps the last fitting encoding. If
     * nothing tried fits, the oversized quality-50 bytes are returned.
     */
    fun compress(image: Bitmap, targetSizeKB: Int): ByteArray? {
        val targetSizeBytes = targetSizeKB * 1024
        val resizedBitmap = resizeForUpload(image)
        var lowQuality = 50
        var highQuality = 100
        var resultBytes = compressToJpeg(resizedBitmap, highQuality)
        if (resultBytes.size <= targetSizeBytes) {
            if (resizedBitmap != image && !resizedBitmap.isRecycled) {
                resizedBitmap.recycle()
            }
            return resultBytes
        }
        resultBytes = compressToJpeg(resizedBitmap, lowQuality)
        // These quality-50 bytes remain the result unless a lower quality in the search fits.
        if (resultBytes.size > targetSizeBytes) {
            lowQuality = 10
            highQuality = 50
        }
        // Stops once the bounds are within 3. Example from 50..100: 75 fits, so 75..100; 87 is too
        // big, so 75..87; 81 fits, so 81..87; 84 fits, so 84..87, and the quality-84 bytes are
        // returned.
        while (highQuality - lowQuality > 3) {
            val quality = (lowQuality + highQuality) / 2
            val bytes = compressToJpeg(resizedBitmap, quality)
            if (bytes.size <= targetSizeBytes) {
                lowQuality = quality
                resultBytes = bytes
            } else {
                highQuality = quality
            }
        }
        if (resizedBitmap != image && !resizedBitmap.isRecycled) {
            resizedBitmap.recycle()
        }
        return resultBytes
    }

    /**
     * quality is the JPEG setting from 0 to 100, and the whole encoding is held in memory.
     */
    fun compressToJpeg(bitmap: Bitmap, quality: Int): ByteArray {
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)
        return stream.toByteArray()
    }

    /**
     * Portrait images keep full width with height = width / ratio. Landscape or square images take
     * 80% of the height with width = height * ratio. Example: 1920x1080 with 1.586 crops 1370x864
     * at (274, 108). A passport at 1080x1920 crops 1080x760 at y 579.
     */
    fun cropToDocumentFrame(image: Bitmap, aspectRatio: Float): Bitmap {
        val imageWidth = image.width.toFloat()
        val imageHeight = image.height.toFloat()
        val imageIsTaller = imageHeight > imageWidth
        val cropWidth: Float
        val cropHeight: Float
        if (imageIsTaller) {
            cropWidth = imageWidth
            cropHeight = imageWidth / aspectRatio
        } else {
            cropHeight = imageHeight * 0.8f
            cropWidth = cropHeight * aspectRatio
        }
        // A landscape crop can be wider than the image: 1000x900 gives a width of about 1142, so x
        // clamps to 0 and the width to 1000, and the aspect ratio is not kept.
        val x = ((imageWidth - cropWidth) / 2).toInt().coerceAtLeast(0)
        val y = ((imageHeight - cropHeight) / 2).toInt().coerceAtLeast(0)
        val actualCropWidth = cropWidth.toInt().coerceAtMost(image.width - x)
        val actualCropHeight = cropHeight.toInt().coerceAtMost(image.height - y)
        return try {
            Bitmap.createBitmap(image, x, y, actualCropWidth, actualCropHeight)
        } catch (e: Exception) {
            if (SdkLogger.isEnabled()) {
                Log.e("DiditSDK", "[ImageProcessor] cropToDocumentFrame failed: ${e.message}")
            }
            // On failure the input itself is returned, which callers detect by reference before
            // recycling.
            image
        }
    }

    /**
     * Example: 5000x8000 becomes 2500x4000 after the width cap, then 1875x3000 after the height
     * cap, and the 2500x4000 intermediate is recycled.
     */
    private fun resizeForUpload(bitmap: Bitmap): Bitmap {
        var result = bitmap
        if (result.width > MAX_UPLOAD_WIDTH) {
            val aspect = result.height.toFloat() / result.width
            val newHeight = (MAX_UPLOAD_WIDTH * aspect).toInt()
            val scaled = createScaledBitmap(result, MAX_UPLOAD_WIDTH, newHeight)
            // Comparing against the original input means the caller's bitmap is never recycled
            // here.
            if (result != bitmap && !result.isRecycled) result.recycle()
            result = scaled
        }
        if (result.height > MAX_UPLOAD_HEIGHT) {
            val aspect = result.width.toFloat() / result.height
            val newWidth = (MAX_UPLOAD_HEIGHT * aspect).toInt()
            val scaled = createScaledBitmap(result, newWidth, MAX_UPLOAD_HEIGHT)
            if (result != bitmap && !result.isRecycled) result.recycle()
            result = scaled
        }
        return result
    }

    /**
     * Scales uniformly by the longest side. Example: 4000x3000 with a maximum of 1200 gives a
     * scale of 0.3 and a size of 1200x900. Returns the input if scaling throws.
     */
    internal fun resizeIfNeeded(bitmap: Bitmap, maxDimension: Int): Bitmap {
        val currentMax = maxOf(bitmap.width, bitmap.height)
        if (currentMax <= maxDimension) return bitmap

        val scale = maxDimension.toFloat() / currentMax.toFloat()
        val newWidth = (bitmap.width * scale).toInt()
        val newHeight = (bitmap.height * scale).toInt()
        return try {
            Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)
        } catch (e: Exception) {
            if (SdkLogger.isEnabled()) {
                Log.e("DiditSDK", "[ImageProcessor] resizeIfNeeded failed: ${e.message}")
            }
            bitmap
        }
    }

    /**
     * Falls back to the source on failure, so callers must check identity before recycling.
     */
    private fun createScaledBitmap(source: Bitmap, width: Int, height: Int): Bitmap {
        return try {
            Bitmap.createScaledBitmap(source, width, height, true)
        } catch (e: Exception) {
            if (SdkLogger.isEnabled()) Log.e("DiditSDK", "[ImageProcessor] createScaledBitmap failed: ${e.message}")
            source
        }
    }

    /**
     * Returns null only when the bytes can't be decoded. Unknown or normal orientation, or a
     * failure while reading EXIF, gives the unrotated decode.
     */
    private fun decodeBitmapWithOrientation(imageData: ByteArray): Bitmap? {
        val source = android.graphics.BitmapFactory.decodeByteArray(imageData, 0, imageData.size) ?: return null
        return try {
            val exif = androidx.exifinterface.media.ExifInterface(java.io.ByteArrayInputStream(imageData))
            val orientation = exif.getAttributeInt(
                androidx.exifinterface.media.ExifInterface.TAG_ORIENTATION,
                androidx.exifinterface.media.ExifInterface.ORIENTATION_NORMAL,
            )
            val matrix = android.graphics.Matrix()
            when (orientation) {
                androidx.exifinterface.media.ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
                androidx.exifinterface.media.ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
                androidx.exifinterface.media.ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
                // With a single operation on a fresh matrix, preScale and postScale give the same
                // mirror.
                androidx.exifinterface.media.ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.preScale(-1f, 1f)
                androidx.exifinterface.media.ExifInterface.ORIENTATION_FLIP_VERTICAL -> matrix.preScale(1f, -1f)
                androidx.exifinterface.media.ExifInterface.ORIENTATION_TRANSPOSE -> {
                    // postScale applies after the rotation, so the image is rotated first and
                    // then mirrored.
                    matrix.postRotate(90f)
                    matrix.postScale(-1f, 1f)
                }
                androidx.exifinterface.media.ExifInterface.ORIENTATION_TRANSVERSE -> {
                    // Transverse rotates by 270 and then mirrors, the counterpart of the transpose
                    // case above.
                    matrix.postRotate(270f)
                    matrix.postScale(-1f, 1f)
                }
                else -> return source
            }
            // Applies the matrix with filtering. Rotations of 90 or 270 swap the output width and
            // height.
            val corrected = android.graphics.Bitmap.createBitmap(
                source, 0, 0, source.width, source.height, matrix, true,
            )
            // The source is recycled only if a new bitmap was produced.
            if (corrected != source && !source.isRecycled) source.recycle()
            corrected
        } catch (e: Exception) {
            if (SdkLogger.isEnabled()) Log.e("DiditSDK", "[ImageProcessor] EXIF orientation correction failed: ${e.message}")
            source
        }
    }
}
