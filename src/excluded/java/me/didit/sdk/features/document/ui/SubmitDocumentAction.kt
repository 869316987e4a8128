/*
 * Submits the selected file for one document side: it reads the selection holders, reports non-PDF
 * files as upload events, then starts the upload on the given coroutine scope. The pending
 * password is used up by each submission.
 */
package me.didit.sdk.features.document.ui

import androidx.compose.runtime.MutableState
import me.didit.sdk.core.network.EventService
import me.didit.sdk.features.document.upload.DocumentUploadManager
import me.didit.sdk.models.Country
import me.didit.sdk.models.DocumentType
import me.didit.sdk.models.session.ImageCaptureMethod
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class SubmitDocumentAction(
    private val selectedDocumentType: DocumentType?,
    private val selectedCountry: Country?,
    private val side: DocumentUploadSide,
    private val scope: CoroutineScope,
    private val selectedImageData: MutableState<ByteArray?>,
    private val selectedMimeType: MutableState<String?>,
    private val pendingPdfPassword: MutableState<String?>,
    private val uploadManager: DocumentUploadManager,
) : () -> Unit {
    override fun invoke() {
        // Values are read once into locals so the null checks smart-cast, and the launched
        // coroutine uses this snapshot even if the holders change later.
        val imageDataValue = selectedImageData.value
        val mimeTypeValue = selectedMimeType.value
        val documentTypeValue = selectedDocumentType
        val countryCode = selectedCountry?.code

        // If the data, MIME type, document type or country code is missing, the call does nothing:
        // no event is sent and no upload starts.
        if (imageDataValue != null && mimeTypeValue != null && documentTypeValue != null && countryCode != null) {
            val isFront = side == DocumentUploadSide.FRONT
            // PDFs are not reported as document upload events
            if (mimeTypeValue != "application/pdf") {
                val hash = EventService.sha256Hash(imageDataValue)
                EventService.documentUploaded(
                    isFront = isFront,
                    imageData = imageDataValue,
                    hash = hash,
                    mimeType = mimeTypeValue,
                )
            }
            // The password is taken and its holder cleared before launching, so a second submit
            // cannot reuse it; a null password is passed on as null.
            val password = pendingPdfPassword.value
            pendingPdfPassword.value = null

            scope.launch {
                uploadManager.uploadDocument(
                    imageData = imageDataValue,
                    mimeType = mimeTypeValue,
                    documentType = documentTypeValue,
                    countryCode = countryCode,
                    captureMethod = ImageCaptureMethod.UPLOAD,
                    isBackSide = side == DocumentUploadSide.BACK,
                    password = password,
                )
            }
        }
    }
}
