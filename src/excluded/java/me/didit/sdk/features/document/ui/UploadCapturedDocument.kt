/*
 * Uploads one captured document image through the upload manager as a camera scan. It also sends
 * the recorded video segments and the current front camera image.
 */
package me.didit.sdk.features.document.ui

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import me.didit.sdk.features.document.upload.DocumentUploadManager
import me.didit.sdk.models.DocumentType
import me.didit.sdk.models.session.ImageCaptureMethod

internal suspend fun uploadCapturedDocument(
    uploadManager: DocumentUploadManager,
    bitmap: Bitmap,
    docType: DocumentType,
    countryCode: String,
    side: DocumentCaptureSide,
    videoSegments: List<ByteArray>,
    frontCameraImageState: MutableState<Bitmap?>
) {
    uploadManager.uploadDocument(
        bitmap = bitmap,
        documentType = docType,
        documentCountryCode = countryCode,
        imageCaptureMethod = ImageCaptureMethod.CAMERA_SCAN,
        isBackSide = (side == DocumentCaptureSide.BACK),
        frontCameraImage = frontCameraImageState.value,
        videoSegments = videoSegments
    )
}
