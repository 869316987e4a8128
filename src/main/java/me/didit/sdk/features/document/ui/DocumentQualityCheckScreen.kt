/*
 * Shows a captured document image for review and lets the user either scan again or confirm it,
 * then follows the upload that confirming starts. The screen reads the upload state from the
 * manager's uploadStatus flow. Confirming calls confirmDocument, which records a capture event and
 * then launches uploadDocument on this composable's coroutine scope. The manager's changing status
 * drives both the action buttons and the DocumentUploadStatusSheet overlay. Every exit through the
 * sheet except retry resets the manager before handing control to the caller's callback, so a
 * later capture starts from a fresh status.
 */
package me.didit.sdk.features.document.ui

import me.didit.sdk.R
import me.didit.sdk.core.network.EventService
import me.didit.sdk.features.document.CapturedDocument
import me.didit.sdk.features.document.camera.ImageProcessor
import me.didit.sdk.features.document.components.DocumentUploadStatusSheet
import me.didit.sdk.features.document.upload.DocumentUploadManager
import me.didit.sdk.models.Country
import me.didit.sdk.models.DocumentType
import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.SessionEventStep
import me.didit.sdk.models.session.ImageCaptureMethod
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.ui.components.ButtonSeparator
import me.didit.sdk.ui.components.FeatureStepsHeader
import me.didit.sdk.ui.components.PoweredByView
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.components.ScreenContainer
import me.didit.sdk.ui.components.SecondaryButton
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * All upload progress lives in uploadManager, not in this composable. onRetry is wired to the
 * header's back action, the scan-again button and the sheet's retry, so all three lead the caller
 * to the same place.
 */
@Composable
fun DocumentQualityCheckScreen(
    side: DocumentCaptureSide,
    capturedDocument: CapturedDocument,
    selectedCountry: Country?,
    selectedDocumentType: DocumentType?,
    uploadManager: DocumentUploadManager,
    currentStep: Int,
    totalSteps: Int,
    onClose: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    onRetry: () -> Unit,
    onUploadComplete: (NextStepResponse) -> Unit,
    onAdvanced: (SessionCurrentStep) -> Unit,
    onNeedBack: () -> Unit
) {
    // The scope follows this composable's lifetime, so an upload launched from it is cancelled if
    // the screen leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // Collecting the flow as state makes each status change recompose the header, the buttons and
    // the sheet; only isLoading and isError are read directly here.
    val uploadStatus by uploadManager.uploadStatus.collectAsState()

    Box(modifier = modifier.fillMaxSize()) {
        ScreenContainer {
            // onBack is passed as null while an upload is loading and as onRetry otherwise, so the
            // header's back route is withheld for the duration of the upload.
            FeatureStepsHeader(
                currentStep = currentStep,
                totalSteps = totalSteps,
                onBack = if (!uploadStatus.isLoading) onRetry else null,
                onClose = onClose
            )

            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(DiditDimensions.spacingLG),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(R.string.document_quality_check_title),
                    style = DiditTypography.title,
                    color = ThemeManager.primary
                )

                Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))

                Text(
                    text = stringResource(R.string.document_quality_check_description),
                    style = DiditTypography.body,
                    color = ThemeManager.secondary
                )

                Spacer(modifier = Modifier.height(DiditDimensions.spacingXL))

                // Keyed on capturedDocument, so the resize runs once per capture rather than on
                // every recomposition caused by status updates. displayImage is preferred, and the
                // full-size image is used only when it is null.
                val displayBitmap = remember(capturedDocument) {
                    val displayImage = capturedDocument.displayImage ?: capturedDocument.image
                    ImageProcessor.resizeForDisplay(displayImage).asImageBitmap()
                }

                // The frame's aspect ratio comes from the selected document type, with ID_CARD as
                // the fallback when none is selected. Crop fills that frame and trims any part of
                // the bitmap that does not match its shape.
                Image(
                    bitmap = displayBitmap,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(ImageProcessor.aspectRatio(selectedDocumentType ?: DocumentType.ID_CARD))
                        .clip(RoundedCornerShape(DiditDimensions.radiusLarge))
                        .background(ThemeManager.surface2),
                    contentScale = ContentScale.Crop
                )
            }

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(DiditDimensions.spacingLG),
                verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                ButtonSeparator()

                // Both flags must be false for the scan-again and confirm buttons to appear. While
                // loading or after an error they are removed, so the status sheet offers the only
                // actions in those states.
                if (!uploadStatus.isLoading && !uploadStatus.isError) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
                        verticalAlignment = Alignment.Top
                    ) {
                        SecondaryButton(
                            text = stringResource(R.string.document_quality_check_scan_again),
                            onClick = onRetry,
                            modifier = Modifier.weight(1f)
                        )

                        PrimaryButton(
                            text = stringResource(R.string.document_confirm),
                            onClick = {
                                confirmDocument(
                                    type = selectedDocumentType,
                                    country = selectedCountry,
                                    side = side,
                                    document = capturedDocument,
                                    coroutineScope = coroutineScope,
                                    uploadManager = uploadManager
                                )
                            },
                            modifier = Modifier.weight(1f)
                        )
                    }
                }
            }

            PoweredByView()
        }

        // Status sheet overlay
        DocumentUploadStatusSheet(
            state = uploadStatus,
            side = side.statusSheetSide,
            onRetry = onRetry,
            onScanBack = {
                uploadManager.reset()
                onNeedBack()
            },
            onComplete = { response ->
                uploadManager.reset()
                onUploadComplete(response)
            },
            onAdvanced = { nextStep ->
                uploadManager.reset()
                onAdvanced(nextStep)
            }
        )
    }
}

/**
 * Returns as soon as the upload is launched; its outcome reaches the screen only through
 * uploadManager.uploadStatus. The event reports the side name in lower case (FRONT becomes
 * "front"), the file hash, the number of video segments, and whether a front camera image exists.
 */
private fun confirmDocument(
    type: DocumentType?,
    country: Country?,
    side: DocumentCaptureSide,
    document: CapturedDocument,
    coroutineScope: CoroutineScope,
    uploadManager: DocumentUploadManager
) {
    // A document type and a country code are both required. If either is missing, the function
    // returns before sending the event or starting the upload, so the confirm tap has no visible
    // effect.
    val docType = type ?: return
    val countryCode = country?.code ?: return

    // This event is sent before the upload begins, so isSubmit = true marks an accepted capture,
    // not a finished upload.
    EventService.documentCaptured(
        isFrontSide = side == DocumentCaptureSide.FRONT,
        imageData = document.captureData,
        fileHash = document.fileHash,
        videoSegmentsCount = document.videoSegments.size,
        step = SessionEventStep.DOCUMENT_QUALITY_CHECK,
        isSubmit = true,
        additionalDetails = mapOf(
            "is_error" to false,
            "document_side" to side.name.lowercase(),
            "has_front_image" to (document.frontCameraImage != null)
        )
    )

    // The upload is always tagged CAMERA_SCAN. isBack is true only when the side equals BACK, so
    // any other side uploads as a front image. The front camera image and video segments are
    // forwarded as they are; either may be empty or null.
    coroutineScope.launch {
        uploadManager.uploadDocument(
            image = document.image,
            documentType = docType,
            countryCode = countryCode,
            captureMethod = ImageCaptureMethod.CAMERA_SCAN,
            isBack = side == DocumentCaptureSide.BACK,
            frontImage = document.frontCameraImage,
            videoSegments = document.videoSegments
        )
    }
}
