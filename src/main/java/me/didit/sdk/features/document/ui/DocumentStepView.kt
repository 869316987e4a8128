/*
 * Renders the document-verification step by reading the coordinator's screen, selection and
 * captured-image state and showing the matching selection, camera capture, quality check or upload
 * screen. Child screens report back only through callbacks that call coordinator methods such as
 * goBack, complete, navigate or retryCapture, so the coordinator drives navigation and this view
 * recomposes when its state changes. The session's allowed capture methods decide whether upload
 * and camera-scan alternatives are offered. Front-side confirmations call didCaptureFront, while
 * back-side confirmations reset the upload manager.
 */
package me.didit.sdk.features.document.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import me.didit.sdk.DiditSdk
import me.didit.sdk.features.document.DocumentCoordinator
import me.didit.sdk.features.document.DocumentScreen
import me.didit.sdk.models.Country
import me.didit.sdk.models.session.ImageCaptureMethod
import me.didit.sdk.models.session.SessionCurrentStep

/**
 * Manages the document scanning step flow.
 */
@Composable
fun DocumentStepView(
    coordinator: DocumentCoordinator,
    totalFeatures: Int,
    currentFeatureIndex: Int,
    onClose: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    onComplete: () -> Unit,
) {
    // collectAsState turns each coordinator flow into Compose state, so a change to the screen,
    // the selection or the captured image recomposes this view and can switch which child screen
    // is shown.
    val screen by coordinator.currentScreen.collectAsState()
    val selectedCountryCode by coordinator.selectedCountryCode.collectAsState()
    val selectedDocumentType by coordinator.selectedDocumentType.collectAsState()
    val capturedDocument by coordinator.capturedDocument.collectAsState()

    // The lookup is keyed on the code, so it reruns only when the selected code changes; a null
    // code gives a null country, which is passed on to the child screens as is.
    val selectedCountry = remember(selectedCountryCode) {
        selectedCountryCode?.let { Country.from(it) }
    }

    // Compute which image capture methods are allowed this session.
    val stepData = remember { DiditSdk.sessionStepData }
    // Both a missing step data object and a null list fall back to camera scanning only, giving
    // uploadAllowed false and cameraScanAllowed true. An empty list makes both flags false.
    val allowed = stepData?.imageCaptureMethodsAllowed
        ?: listOf(ImageCaptureMethod.CAMERA_SCAN)
    val uploadAllowed = ImageCaptureMethod.UPLOAD in allowed
    val cameraScanAllowed = ImageCaptureMethod.CAMERA_SCAN in allowed

    // Any screen value not matched below falls to the else branch and renders nothing.
    when (screen) {
        DocumentScreen.SELECT -> {
            DocumentSelectionScreen(
                coordinator,
                totalFeatures,
                currentFeatureIndex,
                onClose,
                modifier,
            )
        }

        DocumentScreen.FRONT_SCAN -> {
            // onComplete and onNextStep both call coordinator.complete, once with the full
            // response and once with just the next step. Confirming the front side hands control
            // to didCaptureFront.
            DocumentCaptureScreen(
                side = DocumentCaptureSide.FRONT,
                selectedCountry = selectedCountry,
                selectedDocumentType = selectedDocumentType,
                uploadManager = coordinator.uploadManager,
                uploadAllowed = uploadAllowed,
                modifier = modifier,
                onBack = { coordinator.goBack() },
                onUploadInstead = { coordinator.uploadInstead() },
                onCaptured = { doc ->
                    coordinator.didCaptureForReview(doc)
                },
                onComplete = { response ->
                    coordinator.complete(response)
                },
                onNextStep = { step ->
                    coordinator.complete(step)
                },
                onConfirmed = { coordinator.didCaptureFront() },
            )
        }

        DocumentScreen.BACK_SCAN -> {
            // Same wiring as the front scan, except that confirming the back side only resets the
            // upload manager instead of calling didCaptureFront.
            DocumentCaptureScreen(
                side = DocumentCaptureSide.BACK,
                selectedCountry = selectedCountry,
                selectedDocumentType = selectedDocumentType,
                uploadManager = coordinator.uploadManager,
                uploadAllowed = uploadAllowed,
                modifier = modifier,
                onBack = { coordinator.goBack() },
                onUploadInstead = { coordinator.uploadInstead() },
                onCaptured = { doc ->
                    coordinator.didCaptureForReview(doc)
                },
                onComplete = { response ->
                    coordinator.complete(response)
                },
                onNextStep = { step ->
                    coordinator.complete(step)
                },
                onConfirmed = { coordinator.uploadManager.reset() },
            )
        }

        DocumentScreen.FRONT_QUALITY_CHECK,
        DocumentScreen.BACK_QUALITY_CHECK -> {
            // One branch serves both quality-check screens. The side is derived from the active
            // screen and later picks what onNeedBack does: the front side calls didCaptureFront,
            // and the back side resets the upload manager.
            val side = if (screen == DocumentScreen.FRONT_QUALITY_CHECK) DocumentCaptureSide.FRONT else DocumentCaptureSide.BACK
            val doc = capturedDocument
            // With no captured image there is nothing to review. LaunchedEffect(Unit) calls
            // retryCapture once, when this branch enters composition, rather than on every
            // recomposition.
            if (doc == null) {
                // No captured image — go back to retry capture
                LaunchedEffect(Unit) { coordinator.retryCapture() }
            } else {
                // currentStep is currentFeatureIndex + 1, so an index of 0 is passed as 1 out of
                // totalFeatures.
                DocumentQualityCheckScreen(
                    side = side,
                    capturedDocument = doc,
                    selectedCountry = selectedCountry,
                    selectedDocumentType = selectedDocumentType,
                    uploadManager = coordinator.uploadManager,
                    currentStep = currentFeatureIndex + 1,
                    totalSteps = totalFeatures,
                    onClose = onClose,
                    modifier = modifier,
                    onRetry = { coordinator.retryCapture() },
                    onUploadComplete = { response ->
                        coordinator.complete(response)
                    },
                    onAdvanced = { nextStep ->
                        coordinator.complete(nextStep)
                    },
                    onNeedBack = {
                        if (side == DocumentCaptureSide.FRONT) coordinator.didCaptureFront() else coordinator.uploadManager.reset()
                    },
                )
            }
        }

        // Upload screens also receive canGoBack and cameraScanAllowed, so the back and
        // scan-instead actions reflect the coordinator and session settings.
        DocumentScreen.UPLOAD_FRONT -> {
            DocumentUploadScreen(
                side = DocumentUploadSide.FRONT,
                country = selectedCountry,
                type = selectedDocumentType,
                uploadManager = coordinator.uploadManager,
                currentStep = currentFeatureIndex + 1,
                totalSteps = totalFeatures,
                canGoBack = coordinator.canGoBack,
                includesCameraScan = cameraScanAllowed,
                onClose = onClose,
                modifier = modifier,
                onUpdateSelection = { type, country ->
                    coordinator.updateSelection(type, country)
                },
                onBack = { coordinator.goBack() },
                onScanInstead = { coordinator.scanInstead() },
                onComplete = { response ->
                    if (response.nextStepEnum == SessionCurrentStep.OCR_BACK) {
                        // On the front upload, a response whose next step is OCR_BACK keeps the
                        // user in the upload flow by moving to UPLOAD_BACK. Any other next step
                        // completes the feature through the coordinator.
                        coordinator.navigate(DocumentScreen.UPLOAD_BACK)
                    } else {
                        coordinator.complete(response)
                    }
                },
                onNextStep = { step ->
                    if (step == SessionCurrentStep.OCR_BACK) {
                        // Same OCR_BACK check as onComplete, applied when only the next step is
                        // reported instead of a full response.
                        coordinator.navigate(DocumentScreen.UPLOAD_BACK)
                    } else {
                        coordinator.complete(step)
                    }
                },
                onUploadBackStep = {
                    coordinator.navigate(DocumentScreen.UPLOAD_BACK)
                },
            )
        }

        DocumentScreen.UPLOAD_BACK -> {
            // On the back upload every result goes straight to coordinator.complete, and
            // onUploadBackStep does nothing because this screen is already the back side.
            DocumentUploadScreen(
                side = DocumentUploadSide.BACK,
                country = selectedCountry,
                type = selectedDocumentType,
                uploadManager = coordinator.uploadManager,
                currentStep = currentFeatureIndex + 1,
                totalSteps = totalFeatures,
                canGoBack = coordinator.canGoBack,
                includesCameraScan = cameraScanAllowed,
                onClose = onClose,
                modifier = modifier,
                onUpdateSelection = { type, country ->
                    coordinator.updateSelection(type, country)
                },
                onBack = { coordinator.goBack() },
                onScanInstead = { coordinator.scanInstead() },
                onComplete = { response ->
                    coordinator.complete(response)
                },
                onNextStep = { step ->
                    coordinator.complete(step)
                },
                onUploadBackStep = { /* Already here */ },
            )
        }

        else -> {}
    }
}
