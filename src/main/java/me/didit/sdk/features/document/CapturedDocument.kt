package me.didit.sdk.features.document

import android.graphics.Bitmap

/**
 * Captured document data.
 */
data class CapturedDocument(
    val image: Bitmap,
    val displayImage: Bitmap?,
    val frontCameraImage: Bitmap?,
    val videoSegments: List<ByteArray>,
    val captureData: ByteArray,
    val fileHash: String
)
