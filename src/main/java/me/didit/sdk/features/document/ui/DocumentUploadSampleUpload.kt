/*
 * Uploads a sandbox sample document's image bytes through DocumentUploadManager, tagged as a file
 * upload with the sample's type, country and slug.
 */
package me.didit.sdk.features.document.ui

import me.didit.sdk.features.document.upload.DocumentUploadManager
import me.didit.sdk.features.sandbox.SandboxSampleDocument
import me.didit.sdk.models.session.ImageCaptureMethod

internal suspend fun uploadSample(
    manager: DocumentUploadManager,
    bytes: ByteArray,
    sample: SandboxSampleDocument,
    isBack: Boolean,
) {
    // The MIME type is fixed as JPEG whatever the bytes hold.
    manager.uploadDocument(
        data = bytes,
        mimeType = "image/jpeg",
        documentType = sample.documentType,
        countryCode = sample.country,
        captureMethod = ImageCaptureMethod.UPLOAD,
        isBack = isBack,
        sandboxSample = sample.slug,
    )
}
