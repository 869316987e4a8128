/*
 * Holds the document step's screen and selection state as StateFlows for the UI to observe, picks
 * the first screen when the step starts, moves between screens on each user action, and hands the
 * result to a caller-supplied callback. Control runs from start, through selection, capture or
 * upload and quality check, to complete. Most routing reads sessionStepData's allowed capture
 * methods, treats a missing list as camera-only, and for back-side screens also reads isResuming.
 * Call start before the navigation methods, since until then the step data is null, and register
 * callbacks before complete.
 */
package me.didit.sdk.features.document

import android.util.Log
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import me.didit.sdk.DiditSdk
import me.didit.sdk.core.network.EventService
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.features.document.components.DocumentSide
import me.didit.sdk.features.document.upload.DocumentUploadManager
import me.didit.sdk.models.DocumentType
import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.SessionEventComponent
import me.didit.sdk.models.SessionEventStep
import me.didit.sdk.models.SessionEventType
import me.didit.sdk.models.session.DocumentsAllowed
import me.didit.sdk.models.session.ImageCaptureMethod
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.models.session.SessionStepData

/**
 * Document step coordinator and state manager.
 *
 * Manages the document flow state, navigation, and data.
 */
class DocumentCoordinator : ViewModel() {

    // MARK: - State

    private val _currentScreen = MutableStateFlow(DocumentScreen.SELECT)
    /**
     * Read-only view of the current screen; every transition below writes the private flow, mostly
     * through navigate.
     */
    val currentScreen: StateFlow<DocumentScreen> = _currentScreen.asStateFlow()

    private val _selectedDocumentType = MutableStateFlow<DocumentType?>(null)
    val selectedDocumentType: StateFlow<DocumentType?> = _selectedDocumentType.asStateFlow()

    private val _selectedCountryCode = MutableStateFlow<String?>(null)
    val selectedCountryCode: StateFlow<String?> = _selectedCountryCode.asStateFlow()

    /**
     * Starts as true while no document type is known; reset restores true and each selection
     * overwrites it from the type.
     */
    private val _requiresBackScan = MutableStateFlow(true)
    val requiresBackScan: StateFlow<Boolean> = _requiresBackScan.asStateFlow()

    /**
     * Raw bytes of an uploaded front image, written by didSelectImage and cleared together with
     * the back and camera images by clearSelectedImages.
     */
    private val _frontImage = MutableStateFlow<ByteArray?>(null)
    val frontImage: StateFlow<ByteArray?> = _frontImage.asStateFlow()

    private val _backImage = MutableStateFlow<ByteArray?>(null)
    val backImage: StateFlow<ByteArray?> = _backImage.asStateFlow()

    private val _frontCameraImage = MutableStateFlow<ByteArray?>(null)
    val frontCameraImage: StateFlow<ByteArray?> = _frontCameraImage.asStateFlow()

    /**
     * The capture under review; set by didCaptureForReview and cleared by front capture, retry,
     * clearSelectedImages and both complete overloads.
     */
    private val _capturedDocument = MutableStateFlow<CapturedDocument?>(null)
    val capturedDocument: StateFlow<CapturedDocument?> = _capturedDocument.asStateFlow()

    // MARK: - Session State

    private var sessionStepData: SessionStepData? = null

    // MARK: - Upload Manager

    val uploadManager: DocumentUploadManager by lazy {
        // Built lazily on first access and throws IllegalStateException if
        // DiditSdk.applicationContext is still null, so retryCapture and reset also throw before
        // the SDK is initialised.
        DocumentUploadManager(
            context = DiditSdk.applicationContext
                ?: throw IllegalStateException("DiditSdk must be initialized before using DocumentCoordinator")
        )
    }
    private var apiStep: SessionCurrentStep = SessionCurrentStep.OCR
    /**
     * True only after start at OCR_BACK, and reset sets it back to false; in camera-only flows it
     * stops back navigation from reaching the front scan.
     */
    private var isResuming: Boolean = false
    /**
     * When both callbacks are set, complete(response) uses onResponse and ignores onComplete.
     */
    private var onComplete: ((SessionCurrentStep) -> Unit)? = null
    private var onResponse: ((NextStepResponse) -> Unit)? = null

    // MARK: - Public Methods

    /**
     * Start the document flow.
     *
     * Auto-skip logic:
     * - If single country AND single document type, skip country/document selection
     * - Check imageCaptureMethodsAllowed and navigate to UPLOAD_FRONT if upload is allowed
     */
    fun start(fromApiStep: SessionCurrentStep, stepData: SessionStepData? = null) {
        apiStep = fromApiStep
        // An explicit stepData wins; otherwise the SDK-wide session step data is used, which may
        // leave this null.
        sessionStepData = stepData ?: DiditSdk.sessionStepData

        // With no step data or no method list, only camera scan is assumed, so the upload screens
        // are never chosen.
        val methods = sessionStepData?.imageCaptureMethodsAllowed ?: listOf(ImageCaptureMethod.CAMERA_SCAN)

        when (fromApiStep) {
            SessionCurrentStep.OCR -> {
                isResuming = false

                // Auto-populate from session state
                populateFromSessionState()

                // Check auto-selection (single country + single document)
                val autoSelect = checkAutoSkipConditions()
                // Example: allowed countries give only "ESP" and ESP enables only one document
                // type, so that type and "ESP" are selected and the SELECT screen is skipped.
                if (autoSelect != null) {
                    _selectedDocumentType.value = autoSelect.first
                    _selectedCountryCode.value = autoSelect.second
                    // Mirrors the country into the SDK-wide field, as updateSelection does.
                    DiditSdk.selectedDocumentCountry = autoSelect.second
                    _requiresBackScan.value = autoSelect.first.requiresBackScan

                    if (SdkLogger.isEnabled()) {
                        Log.i(
                            "DiditSDK",
                            "[DocumentCoordinator] Auto-skipping document selection: single country (${autoSelect.second}) and single document (${autoSelect.first.code})"
                        )
                    }

                    // Skip to image capture or upload
                    if (methods.contains(ImageCaptureMethod.UPLOAD)) {
                        _currentScreen.value = DocumentScreen.UPLOAD_FRONT
                    } else {
                        _currentScreen.value = DocumentScreen.FRONT_SCAN
                    }
                    return
                }

                _currentScreen.value = DocumentScreen.SELECT
            }
            SessionCurrentStep.OCR_BACK -> {
                // No auto-skip check here; type and country come only from
                // populateFromSessionState.
                isResuming = true
                populateFromSessionState()
                // Resume at back scan
                if (methods.contains(ImageCaptureMethod.UPLOAD)) {
                    _currentScreen.value = DocumentScreen.UPLOAD_BACK
                } else {
                    _currentScreen.value = DocumentScreen.BACK_SCAN
                }
            }
            else -> {
                // Default to selection for other steps
                _currentScreen.value = DocumentScreen.SELECT
            }
        }
    }

    /**
     * Set completion callback.
     */
    fun setOnComplete(callback: (SessionCurrentStep) -> Unit) {
        this.onComplete = callback
    }

    /**
     * Set response callback for direct NextStepResponse handling.
     */
    fun setOnResponse(callback: (NextStepResponse) -> Unit) {
        this.onResponse = callback
    }

    /**
     * Handle document selection.
     */
    fun updateSelection(type: DocumentType, countryCode: String?) {
        // Only records the choice and does not navigate; didSelectDocument adds the navigation.
        _selectedDocumentType.value = type
        _selectedCountryCode.value = countryCode
        DiditSdk.selectedDocumentCountry = countryCode
        _requiresBackScan.value = type.requiresBackScan
    }

    /**
     * Called when document is selected. Navigate based on upload method.
     */
    fun didSelectDocument(type: DocumentType, countryCode: String?) {
        updateSelection(type, countryCode)

        if (SdkLogger.isEnabled()) {
            Log.i(
                "DiditSDK",
                "[DocumentCoordinator] Document selected: ${type.code}, country: $countryCode, requiresBackScan: ${type.requiresBackScan}"
            )
        }

        val methods = sessionStepData?.imageCaptureMethodsAllowed ?: listOf(ImageCaptureMethod.CAMERA_SCAN)

        // Same routing as the auto-skip path in start: upload screen if allowed, otherwise camera.
        if (methods.contains(ImageCaptureMethod.UPLOAD)) {
            navigate(DocumentScreen.UPLOAD_FRONT)
        } else {
            navigate(DocumentScreen.FRONT_SCAN)
        }
    }

    /**
     * Called when front document is captured via camera.
     */
    fun didCaptureFront() {
        // Drops the front review capture so the back scan starts with nothing stored.
        _capturedDocument.value = null // Clear any captured document
        navigate(DocumentScreen.BACK_SCAN)
    }

    /**
     * Called when back document is captured via camera.
     */
    fun didCaptureBack() {
    }

    /**
     * Called when document is captured and needs review.
     */
    fun didCaptureForReview(captured: CapturedDocument) {
        // Stored before navigating so the quality-check screen reads the new capture; from any
        // screen other than the two scans the capture is still stored but the screen stays.
        _capturedDocument.value = captured
        // Navigate appropriately based on current screen
        when (_currentScreen.value) {
            DocumentScreen.FRONT_SCAN -> navigate(DocumentScreen.FRONT_QUALITY_CHECK)
            DocumentScreen.BACK_SCAN -> navigate(DocumentScreen.BACK_QUALITY_CHECK)
            else -> {}
        }
    }

    /**
     * Clear selected images.
     */
    fun clearSelectedImages() {
        _frontImage.value = null
        _backImage.value = null
        _frontCameraImage.value = null
        _capturedDocument.value = null
    }

    /**
     * Handle image selection.
     */
    fun didSelectImage(imageData: ByteArray, side: DocumentSide) {
        // Sides other than FRONT and BACK store nothing but are still logged.
        when (side) {
            DocumentSide.FRONT -> _frontImage.value = imageData
            DocumentSide.BACK -> _backImage.value = imageData
            else -> {}
        }

        if (SdkLogger.isEnabled()) {
            val size = imageData.size
            // Only the byte count is logged, never the image contents.
            Log.d("DiditSDK", "[DocumentCoordinator] Image selected for $side side, size: $size bytes")
        }
    }

    /**
     * Store front camera image.
     */
    fun setFrontCameraImage(imageData: ByteArray) {
        _frontCameraImage.value = imageData
    }

    /**
     * Whether back navigation is allowed.
     */
    val canGoBack: Boolean
        get() {
            // Kept in line with goBack. Example: started at OCR_BACK with camera only, BACK_SCAN
            // gives false because upload is absent and isResuming is true, and goBack does nothing
            // there.
            val methods = sessionStepData?.imageCaptureMethodsAllowed ?: listOf(ImageCaptureMethod.CAMERA_SCAN)

            return when (_currentScreen.value) {
                DocumentScreen.SELECT -> false
                DocumentScreen.FRONT_SCAN -> true
                DocumentScreen.BACK_SCAN -> methods.contains(ImageCaptureMethod.UPLOAD) || !isResuming
                DocumentScreen.FRONT_QUALITY_CHECK, DocumentScreen.BACK_QUALITY_CHECK -> true
                DocumentScreen.UPLOAD_FRONT -> true
                DocumentScreen.UPLOAD_BACK -> methods.contains(ImageCaptureMethod.UPLOAD) || !isResuming
            }
        }

    /**
     * Handle back navigation.
     */
    fun goBack() {
        val methods = sessionStepData?.imageCaptureMethodsAllowed ?: listOf(ImageCaptureMethod.CAMERA_SCAN)

        // SELECT has no branch and falls to the no-op else.
        when (_currentScreen.value) {
            DocumentScreen.FRONT_SCAN -> {
                if (methods.contains(ImageCaptureMethod.UPLOAD)) {
                    navigate(DocumentScreen.UPLOAD_FRONT)
                } else {
                    navigate(DocumentScreen.SELECT)
                }
            }
            DocumentScreen.BACK_SCAN -> {
                if (methods.contains(ImageCaptureMethod.UPLOAD)) {
                    navigate(DocumentScreen.UPLOAD_BACK)
                } else {
                    if (!isResuming) {
                        navigate(DocumentScreen.FRONT_SCAN)
                    }
                }
            }
            DocumentScreen.FRONT_QUALITY_CHECK, DocumentScreen.BACK_QUALITY_CHECK -> {
                // Going back from a quality check is the same as retrying that side.
                retryCapture()
            }
            DocumentScreen.UPLOAD_FRONT -> {
                // Always returns to SELECT, even when start auto-skipped the selection.
                navigate(DocumentScreen.SELECT)
            }
            DocumentScreen.UPLOAD_BACK -> {
                if (methods.contains(ImageCaptureMethod.UPLOAD)) {
                    navigate(DocumentScreen.UPLOAD_FRONT)
                } else {
                    if (!isResuming) {
                        navigate(DocumentScreen.FRONT_SCAN)
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Retry capture (from quality check to capture).
     */
    fun retryCapture() {
        // These run before the screen check, so calling this from any other screen still clears
        // the capture and resets uploads before returning.
        _capturedDocument.value = null
        uploadManager.reset()

        val (screen, target) = when (_currentScreen.value) {
            DocumentScreen.FRONT_QUALITY_CHECK -> DocumentScreen.FRONT_SCAN to SessionEventStep.DOCUMENT_CAPTURE_FRONT
            DocumentScreen.BACK_QUALITY_CHECK -> DocumentScreen.BACK_SCAN to SessionEventStep.DOCUMENT_CAPTURE_BACK
            else -> return
        }

        // Sent only for the two quality-check screens, recording a back-button click from quality
        // check to the matching capture step.
        EventService.sendEvent(
            eventType = SessionEventType.BUTTON_CLICKED,
            component = SessionEventComponent.BACK_BUTTON,
            step = SessionEventStep.DOCUMENT_QUALITY_CHECK,
            details = mapOf(
                "from_step" to SessionEventStep.DOCUMENT_QUALITY_CHECK.value,
                "to_step" to target.value
            )
        )

        navigate(screen)
    }

    /**
     * Switch to upload instead of camera.
     */
    fun uploadInstead() {
        // Check if upload is allowed
        if (sessionStepData?.imageCaptureMethodsAllowed?.contains(ImageCaptureMethod.UPLOAD) != true) {
            return
        }

        when (_currentScreen.value) {
            DocumentScreen.FRONT_SCAN -> navigate(DocumentScreen.UPLOAD_FRONT)
            DocumentScreen.BACK_SCAN -> navigate(DocumentScreen.UPLOAD_BACK)
            else -> {}
        }
    }

    /**
     * Switch to camera scan instead of upload.
     */
    fun scanInstead() {
        // Unlike uploadInstead, no allowed-method check is made before switching to the camera.
        when (_currentScreen.value) {
            DocumentScreen.UPLOAD_FRONT -> navigate(DocumentScreen.FRONT_SCAN)
            DocumentScreen.UPLOAD_BACK -> navigate(DocumentScreen.BACK_SCAN)
            else -> {}
        }
    }

    /**
     * Reset the coordinator state.
     */
    fun reset() {
        // Callbacks are kept; sessionStepData becomes null, so routing falls back to camera-only
        // until start runs again.
        _currentScreen.value = DocumentScreen.SELECT
        _selectedDocumentType.value = null
        _selectedCountryCode.value = null
        _requiresBackScan.value = true
        clearSelectedImages()
        apiStep = SessionCurrentStep.OCR
        isResuming = false
        sessionStepData = null
        uploadManager.reset()
    }

    /**
     * Complete the document step and notify parent with next step enum.
     */
    fun complete(nextStep: SessionCurrentStep) {
        if (SdkLogger.isEnabled()) {
            Log.i("DiditSDK", "[DocumentCoordinator] Document step complete, next step: $nextStep")
        }
        // Cleared before the callback runs, so the callback sees no pending capture.
        _capturedDocument.value = null
        onComplete?.invoke(nextStep)
    }

    /**
     * Complete the document step with full NextStepResponse.
     * Routes through onResponse callback if set, otherwise extracts enum for onComplete.
     */
    fun complete(response: NextStepResponse) {
        if (SdkLogger.isEnabled()) {
            Log.i("DiditSDK", "[DocumentCoordinator] Document step complete, next step: ${response.nextStepEnum}")
        }
        _capturedDocument.value = null
        // Only one callback fires: onResponse if set, else onComplete with the enum taken from the
        // response.
        if (onResponse != null) {
            onResponse?.invoke(response)
        } else {
            onComplete?.invoke(response.nextStepEnum)
        }
    }

    /**
     * Navigate to specified screen.
     */
    fun navigate(to: DocumentScreen) {
        if (SdkLogger.isEnabled()) {
            Log.d("DiditSDK", "[DocumentCoordinator] Navigating to: $to")
        }
        // start writes the screen directly instead of calling this, so its first screen is not
        // logged here.
        _currentScreen.value = to
    }

    /**
     * Check if document selection should be auto-skipped.
     * Returns pair of (documentType, countryCode) if should skip, null otherwise.
     */
    private fun checkAutoSkipConditions(): Pair<DocumentType, String>? {
        val data = sessionStepData ?: return null
        val documentsAllowed = data.documentsAllowed ?: return null

        // Auto-skip needs exactly one allowed country and exactly one enabled document for it;
        // zero or several of either returns null.
        val countryCodes = documentsAllowed.allowedCountryCodes()
        if (countryCodes.size != 1) return null

        val code = countryCodes.first()
        val allowedDocs = documentsAllowed.enabledDocuments(code)
        if (allowedDocs.size != 1) return null

        val doc = allowedDocs.first()

        return Pair(doc, code)
    }

    /**
     * Populate coordinator state from session API response.
     */
    private fun populateFromSessionState() {
        // Without step data nothing is pre-filled and current selections stay.
        val data = sessionStepData ?: return

        // Pre-select document type if available
        data.documentType?.let { docType ->
            _selectedDocumentType.value = docType
            _requiresBackScan.value = docType.requiresBackScan
        }

        // Pre-select country, falling back from countryExpected to country
        val country = data.countryExpected ?: data.country
        if (country != null) {
            _selectedCountryCode.value = country
        }
    }

    /**
     * Called when ViewModel is cleared.
     */
    override fun onCleared() {
        // Clears no flows and does not reset the upload manager; only logs.
        super.onCleared()
        if (SdkLogger.isEnabled()) {
            Log.d("DiditSDK", "[DocumentCoordinator] ViewModel cleared")
        }
    }
}
