/*
 * Lets the user pick one side of an identity document from device photos or files, checks and
 * normalises the pick, and uploads it through the upload manager. Local Compose state holds the
 * current selection: a preview bitmap, the bytes to send, their mime type and a file category.
 * Both pickers write that state, and the Confirm button reads it. Encrypted PDFs are held apart
 * until a password is entered. The manager's upload status flow drives navigation, and its
 * password flags reopen the password modal for a retry. Sandbox samples skip the selection and go
 * straight to uploadSample.
 */
package me.didit.sdk.features.document.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import kotlinx.coroutines.launch
import me.didit.sdk.R
import me.didit.sdk.core.network.EventService
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.features.document.camera.ImageProcessor
import me.didit.sdk.features.document.components.DocumentUploadCard
import me.didit.sdk.features.document.components.FileTypeCategory
import me.didit.sdk.features.document.components.SelectedCountryBadge
import me.didit.sdk.features.document.components.SelectedDocumentBadge
import me.didit.sdk.features.document.components.UploadInlineStatusView
import me.didit.sdk.features.document.upload.DocumentUploadManager
import me.didit.sdk.features.document.upload.UploadStatusState
import me.didit.sdk.features.sandbox.SandboxSampleDocument
import me.didit.sdk.features.sandbox.SandboxSampleLoader
import me.didit.sdk.features.sandbox.ui.SandboxDocumentSampleStrip
import me.didit.sdk.models.Country
import me.didit.sdk.models.DocumentType
import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.session.ImageCaptureMethod
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.ui.components.ButtonSeparator
import me.didit.sdk.ui.components.FeatureStepsHeader
import me.didit.sdk.ui.components.PoweredByView
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.components.ScreenContainer
import me.didit.sdk.ui.components.SdkAlertDialog
import me.didit.sdk.ui.components.SecondaryButton
import me.didit.sdk.ui.theme.DiditColors
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Upload step for one side of a document: the user picks a photo or a file (image, TIFF or PDF),
 * the selection is shown in a card and is uploaded through [uploadManager] on confirmation.
 */
@Composable
internal fun DocumentUploadScreen(
    side: DocumentUploadSide,
    country: Country?,
    type: DocumentType?,
    uploadManager: DocumentUploadManager,
    currentStep: Int,
    totalSteps: Int,
    canGoBack: Boolean,
    includesCameraScan: Boolean,
    onClose: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    onUpdateSelection: ((DocumentType, String) -> Unit)? = null,
    onBack: () -> Unit,
    onScanInstead: () -> Unit,
    onComplete: (NextStepResponse) -> Unit,
    onNextStep: (SessionCurrentStep) -> Unit,
    onUploadBackStep: () -> Unit,
) {
    // The context is read once here and captured by the picker callbacks for contentResolver
    // access and getString lookups.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Each status change recomposes the screen and also re-keys the navigation LaunchedEffect
    // further down.
    val uploadStatus by uploadManager.uploadStatus.collectAsState()

    // The selection is four values that are set together: selectedImage is only the preview, and
    // selectedImageData plus selectedMimeType are what Confirm uploads. For a PDF, or a TIFF the
    // platform cannot decode, the preview stays null and the card falls back to the category icon.
    var selectedImage by remember { mutableStateOf<Bitmap?>(null) }
    var selectedImageData by remember { mutableStateOf<ByteArray?>(null) }
    var selectedMimeType by remember { mutableStateOf<String?>(null) }
    var selectedFileType by remember { mutableStateOf<FileTypeCategory?>(null) }
    var showValidationError by remember { mutableStateOf(false) }
    var validationErrorMessage by remember { mutableStateOf("") }
    // Holds the bytes of a PDF found to be encrypted, from the pick until its password is
    // confirmed. They are not part of the selection until then.
    var pendingPdfData by remember { mutableStateOf<ByteArray?>(null) }
    // Chooses the password modal's mode. True means the server asked for a password and Confirm
    // retries the upload. False means a local encryption check and Confirm promotes pendingPdfData
    // to the selection.
    var isApiPasswordError by remember { mutableStateOf(false) }
    var passwordFieldValue by remember { mutableStateOf("") }
    var showPdfPasswordModal by remember { mutableStateOf(false) }
    // Password sent along with the next upload. Each accepted pick, Cancel, Remove and Try again
    // set it back to null.
    var pendingPdfPassword by remember { mutableStateOf<String?>(null) }
    var showPickerDialog by remember { mutableStateOf(false) }
    val needsPassword by uploadManager.needsPassword.collectAsState()
    val isIncorrectPassword by uploadManager.isIncorrectPassword.collectAsState()

    // Sets both the message and the flag, so the error dialog opens with the message of the latest
    // failure.
    fun showError(message: String) {
        validationErrorMessage = message
        showValidationError = true
    }

    // Backs Remove, Cancel and Try again. It also resets the manager so that an error or finished
    // status does not outlive the selection. pendingPdfData is not touched here.
    fun clearSelection() {
        selectedImage = null
        selectedImageData = null
        selectedMimeType = null
        selectedFileType = null
        pendingPdfPassword = null
        uploadManager.reset()
    }

    // Size check used for PDFs and undecodable TIFFs, where no bitmap exists. On failure it opens
    // the error dialog and returns false, so callers only need to return early.
    fun validateFileData(data: ByteArray): Boolean {
        return if (ImageProcessor.isFileSizeValid(data)) {
            true
        } else {
            showError(context.getString(R.string.upload_error_file_too_large))
            false
        }
    }

    // Dimensions are checked first, so an image that is both too small and too large reports "too
    // small". The size limit is then applied to a quality-100 JPEG encoding of the bitmap, not to
    // the picked file's own bytes.
    fun validateImage(bitmap: Bitmap): Boolean {
        if (!ImageProcessor.isImageDimensionsValid(bitmap)) {
            showError(context.getString(R.string.upload_error_image_too_small))
            return false
        }
        val bytes = ImageProcessor.compressToJpeg(bitmap, 100)
        return if (ImageProcessor.isFileSizeValid(bytes)) {
            true
        } else {
            showError(context.getString(R.string.upload_error_file_too_large))
            false
        }
    }

    // PdfRenderer throws a SecurityException for password-protected PDFs.
    fun isPdfEncrypted(uri: Uri): Boolean {
        // A null descriptor or any failure other than SecurityException counts as not encrypted,
        // so such a PDF continues on the plain path. The renderer is opened only as a probe and is
        // closed at once, and use closes the descriptor.
        return try {
            val fd = context.contentResolver.openFileDescriptor(uri, "r") ?: return false
            fd.use { PdfRenderer(it).close() }
            false
        } catch (_: SecurityException) {
            true
        } catch (_: Exception) {
            false
        }
    }

    val photoPickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri ?: return@rememberLauncherForActivityResult
        try {
            context.contentResolver.openInputStream(uri)?.use { stream ->
                val bitmap = BitmapFactory.decodeStream(stream)
                // A stream that does not decode to a bitmap ends the callback without changing
                // state or showing a dialog. A failed validation has already shown its own dialog.
                if (bitmap == null || !validateImage(bitmap)) return@use
                // The reset happens only after validation passes, so a rejected pick leaves the
                // previous selection and upload status as they were.
                uploadManager.reset()
                pendingPdfPassword = null
                selectedImage = bitmap
                // Yields null when re-encoding fails. That case shows the processing error instead
                // of filling in the upload data.
                val compressed = ImageProcessor.compressForFileUpload(bitmap)
                if (compressed != null) {
                    selectedImageData = compressed
                    selectedMimeType = "image/jpeg"
                    selectedFileType = FileTypeCategory.IMAGE
                } else {
                    showError(context.getString(R.string.upload_error_processing_image))
                }
            }
        } catch (e: Exception) {
            if (SdkLogger.isEnabled()) {
                Log.e("DiditSDK", "[DocumentUploadScreen] Photo picker error: ${e.message}")
            }
            showError(context.getString(R.string.upload_error_processing_image))
        }
    }

    val documentPickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri ?: return@rememberLauncherForActivityResult
        try {
            // getType can return null. Such a file matches neither branch and gets the
            // allowed-types message.
            val mimeType = context.contentResolver.getType(uri)
            context.contentResolver.openInputStream(uri)?.use { stream ->
                val bytes = stream.readBytes()
                when {
                    mimeType == "application/pdf" -> {
                        // Size is checked before the encryption probe, so an oversized encrypted
                        // PDF is rejected without asking for a password.
                        if (!validateFileData(bytes)) return@use
                        uploadManager.reset()
                        pendingPdfPassword = null
                        // The probe reopens the uri a second time, because the stream above has
                        // already been consumed into bytes.
                        if (isPdfEncrypted(uri)) {
                            // The encrypted PDF is parked and the modal opens in local mode. The
                            // visible selection stays as it was until the password is confirmed.
                            pendingPdfData = bytes
                            isApiPasswordError = false
                            passwordFieldValue = ""
                            showPdfPasswordModal = true
                        } else {
                            selectedImage = null
                            selectedImageData = bytes
                            selectedMimeType = mimeType
                            selectedFileType = FileTypeCategory.PDF
                        }
                    }
                    mimeType?.startsWith("image/") == true -> {
                        // Only the exact type image/tiff takes the TIFF path. Other image types
                        // must decode to a bitmap to be accepted.
                        val isTiff = mimeType == "image/tiff"
                        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                        // A TIFF that the platform can't decode is checked by its size and shown
                        // by its file icon.
                        val isValid = if (bitmap == null) isTiff && validateFileData(bytes) else validateImage(bitmap)
                        // Example: a TIFF that fails to decode but passes the size check is
                        // accepted with a null preview. A JPEG that fails to decode is rejected
                        // without a dialog.
                        if (!isValid) return@use
                        uploadManager.reset()
                        pendingPdfPassword = null
                        selectedImage = bitmap
                        // TIFF keeps its original bytes and mime type. Other images are re-encoded
                        // to JPEG, so the uploaded type is always image/jpeg for them.
                        if (isTiff) {
                            selectedImageData = bytes
                            selectedMimeType = mimeType
                            selectedFileType = FileTypeCategory.TIFF
                        } else if (bitmap != null) {
                            val compressed = ImageProcessor.compressForFileUpload(bitmap)
                            if (compressed != null) {
                                selectedImageData = compressed
                                selectedMimeType = "image/jpeg"
                                selectedFileType = FileTypeCategory.IMAGE
                            } else {
                                showError(context.getString(R.string.upload_error_processing_image))
                            }
                        }
                    }
                    else -> showError(context.getString(R.string.document_allowed_types))
                }
            }
        } catch (e: Exception) {
            if (SdkLogger.isEnabled()) {
                Log.e("DiditSDK", "[DocumentUploadScreen] Document picker error: ${e.message}")
            }
            showError(context.getString(R.string.upload_error_processing_image))
        } catch (e: OutOfMemoryError) {
            showError(context.getString(R.string.upload_error_file_too_large))
        }
    }

    // Drives the Cancel/Confirm row. A selection without a preview bitmap counts only when its
    // category reports shouldShowIcon.
    val hasSelection = selectedImage != null || selectedFileType?.shouldShowIcon == true
    // For the back side a sample without a back image falls back to its front image. Missing bytes
    // make the tap do nothing. The parent is told the sample's type and country, and the upload
    // starts directly, so the local selection and Confirm are bypassed.
    val handleSampleSelected: (SandboxSampleDocument) -> Unit = { sample ->
        val isBack = side == DocumentUploadSide.BACK
        val resId = if (isBack) (sample.backRes ?: sample.frontRes) else sample.frontRes
        val bytes = SandboxSampleLoader.loadJpegBytes(context, resId)
        if (bytes != null) {
            onUpdateSelection?.invoke(sample.documentType, sample.country)
            uploadManager.reset()
            scope.launch {
                uploadSample(uploadManager, bytes, sample, isBack)
            }
        }
    }

    // Keyed on the status, so it runs once per change. Terminal statuses reset the manager before
    // handing off, which leaves it idle for any later use of this screen. Loading and error
    // statuses fall through and are shown by the UI below.
    LaunchedEffect(uploadStatus) {
        when (val status = uploadStatus) {
            is UploadStatusState.Success -> {
                uploadManager.reset()
                onComplete(status.response)
            }
            is UploadStatusState.NeedBack -> {
                uploadManager.reset()
                onUploadBackStep()
            }
            is UploadStatusState.Advanced -> {
                uploadManager.reset()
                onNextStep(status.nextStep)
            }
            else -> Unit
        }
    }
    // The server asked for a PDF password. Setting isApiPasswordError makes the modal's Confirm
    // send the password through retryWithPassword instead of re-selecting the file.
    // resetPasswordState lowers the flag so a later request can flip it to true and fire this
    // effect again.
    LaunchedEffect(needsPassword) {
        if (needsPassword) {
            isApiPasswordError = true
            passwordFieldValue = ""
            showPdfPasswordModal = true
            uploadManager.resetPasswordState()
        }
    }

    // Two stacked columns: the scrolling content takes the remaining height through weight(1f),
    // and the action buttons stay pinned underneath.
    ScreenContainer(modifier) {
        FeatureStepsHeader(
            currentStep = currentStep,
            totalSteps = totalSteps,
            onBack = if (canGoBack) onBack else null,
            onClose = onClose,
        )
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(DiditDimensions.spacingLG),
        ) {
            Text(
                text = stringResource(side.titleResId),
                color = ThemeManager.primary,
                style = DiditTypography.title,
            )
            Spacer(Modifier.height(DiditDimensions.spacingSM))
            Text(
                text = stringResource(R.string.document_choose_from_device),
                color = ThemeManager.secondary,
                style = DiditTypography.body,
            )
            Spacer(Modifier.height(DiditDimensions.spacingXL))
            // IntrinsicSize.Max gives both badges the height of the taller one. A single badge
            // takes the full row through its weight.
            if (country != null || type != null) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(IntrinsicSize.Max),
                    horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
                ) {
                    country?.let { SelectedCountryBadge(it, Modifier.weight(1f)) }
                    type?.let { SelectedDocumentBadge(it, country?.code, Modifier.weight(1f)) }
                }
                Spacer(Modifier.height(DiditDimensions.spacingXL))
            }

            // Tapping the card opens the photos/files chooser. Remove clears the selection and
            // resets the manager.
            DocumentUploadCard(
                titleText = stringResource(side.titleResId),
                subtitleText = stringResource(R.string.document_choose_from_device),
                allowedTypesText = stringResource(R.string.document_allowed_types),
                selectedImage = selectedImage,
                selectedFileType = selectedFileType,
                isUploading = uploadStatus.isLoading,
                onTap = { showPickerDialog = true },
                onRemove = { clearSelection() },
            )
            Spacer(Modifier.height(DiditDimensions.spacingLG))
            // The sample strip needs both a country and a document type, and it is disabled while
            // an upload runs.
            if (country != null && type != null) {
                SandboxDocumentSampleStrip(
                    selectedCountryCode = country.code,
                    selectedDocumentType = type,
                    isBackSide = side == DocumentUploadSide.BACK,
                    enabled = !uploadStatus.isLoading,
                    onSampleSelected = handleSampleSelected,
                )
            }
            Spacer(Modifier.height(DiditDimensions.spacingLG))
            UploadInlineStatusView(
                uploadStatus = uploadStatus,
                processingText = stringResource(R.string.upload_processing),
            )
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(DiditDimensions.spacingLG),
            verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            ButtonSeparator()
            // The button area shows at most one group, in this priority: nothing while loading,
            // Try again on error, Cancel/Confirm with a selection, otherwise the camera option
            // when allowed. PoweredByView is shown in every case.
            if (uploadStatus.isLoading) {
                // Loading is shown by the inline status view above.
            } else if (uploadStatus.isError) {
                // Clearing also resets the manager, which takes the status out of error and brings
                // back the pick flow.
                PrimaryButton(
                    text = stringResource(R.string.common_try_again),
                    onClick = { clearSelection() },
                )
            } else if (hasSelection) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
                ) {
                    SecondaryButton(
                        text = stringResource(R.string.common_cancel),
                        onClick = { clearSelection() },
                        modifier = Modifier.weight(1f),
                    )
                    PrimaryButton(
                        text = stringResource(R.string.document_confirm),
                        onClick = {
                            // The selection is read when the click runs, so whatever is selected at
                            // that moment is uploaded. The password is null for images and for
                            // PDFs that are not encrypted. Nothing is sent without a file, its
                            // type, a document type and a country.
                            val data = selectedImageData
                            val mimeType = selectedMimeType
                            val documentType = type
                            val countryCode = country?.code
                            if (data != null && mimeType != null && documentType != null && countryCode != null) {
                                // PDFs are not reported as document upload events; the hash is
                                // taken over the exact bytes handed to the upload.
                                if (mimeType != "application/pdf") {
                                    EventService.documentUploaded(
                                        isFrontSide = side == DocumentUploadSide.FRONT,
                                        imageData = data,
                                        fileHash = EventService.sha256Hash(data),
                                        fileType = mimeType,
                                    )
                                }
                                // Copied to a local before launch, so a later change to
                                // pendingPdfPassword does not affect this upload.
                                val password = pendingPdfPassword
                                scope.launch {
                                    // The screen reacts to the outcome only through the
                                    // uploadStatus and needsPassword flows collected above.
                                    uploadManager.uploadDocument(
                                        data = data,
                                        mimeType = mimeType,
                                        documentType = documentType,
                                        countryCode = countryCode,
                                        captureMethod = ImageCaptureMethod.UPLOAD,
                                        isBack = side == DocumentUploadSide.BACK,
                                        password = password,
                                    )
                                }
                            }
                        },
                        modifier = Modifier.weight(1f),
                    )
                }
            } else if (includesCameraScan) {
                PrimaryButton(
                    text = stringResource(side.takePhotoResId),
                    onClick = onScanInstead,
                )
            }
            PoweredByView()
        }
    }

    // The confirm slot opens the photo picker and the dismiss slot opens the file picker.
    // Dismissing the dialog any other way just closes it.
    if (showPickerDialog) {
        SdkAlertDialog(
            onDismissRequest = { showPickerDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showPickerDialog = false
                        photoPickerLauncher.launch("image/*")
                    },
                ) {
                    Text(stringResource(R.string.document_photos))
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        showPickerDialog = false
                        documentPickerLauncher.launch(arrayOf("*/*"))
                    },
                ) {
                    Text(stringResource(R.string.document_files))
                }
            },
            title = { Text(stringResource(R.string.document_choose_from_device)) },
            text = null,
        )
    }
    // Shared by every validation and processing failure, and it shows the latest message from
    // showError.
    if (showValidationError) {
        SdkAlertDialog(
            onDismissRequest = { showValidationError = false },
            confirmButton = {
                TextButton(onClick = { showValidationError = false }) {
                    Text(stringResource(R.string.common_try_again))
                }
            },
            title = { Text(stringResource(R.string.upload_error_title)) },
            text = { Text(validationErrorMessage) },
        )
    }
    // One modal serves both password modes, and isApiPasswordError chooses which one Confirm
    // takes.
    if (showPdfPasswordModal) {
        // Dismissing drops the parked PDF and the password and leaves local mode. The current
        // selection itself is kept.
        SdkAlertDialog(
            onDismissRequest = {
                showPdfPasswordModal = false
                pendingPdfData = null
                pendingPdfPassword = null
                isApiPasswordError = false
                passwordFieldValue = ""
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        val password = passwordFieldValue
                        showPdfPasswordModal = false
                        if (isApiPasswordError) {
                            // The password is also stored in pendingPdfPassword, so pressing
                            // Confirm again on the same selection sends it with the new upload.
                            isApiPasswordError = false
                            pendingPdfPassword = password
                            scope.launch { uploadManager.retryWithPassword(password) }
                        } else {
                            // Local mode only promotes the parked PDF to the selection along with
                            // the password. Nothing is uploaded until the user presses Confirm.
                            // With no parked data the selection does not change.
                            pendingPdfData?.let { pdf ->
                                uploadManager.reset()
                                selectedImage = null
                                selectedImageData = pdf
                                selectedMimeType = "application/pdf"
                                selectedFileType = FileTypeCategory.PDF
                                pendingPdfPassword = password
                            }
                            pendingPdfData = null
                        }
                    },
                    enabled = passwordFieldValue.length > 0,
                ) {
                    Text(stringResource(R.string.document_confirm))
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        showPdfPasswordModal = false
                        pendingPdfData = null
                        pendingPdfPassword = null
                        isApiPasswordError = false
                        passwordFieldValue = ""
                    },
                ) {
                    Text(stringResource(R.string.common_cancel))
                }
            },
            title = { Text(stringResource(R.string.pdf_password_title)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM)) {
                    Text(
                        text = if (isApiPasswordError && isIncorrectPassword) {
                            stringResource(R.string.pdf_password_incorrect)
                        } else {
                            stringResource(R.string.pdf_password_subtitle)
                        },
                        color = if (isApiPasswordError && isIncorrectPassword) {
                            DiditColors.error
                        } else {
                            ThemeManager.secondary
                        },
                        style = DiditTypography.body,
                    )
                    // Single-line field whose input is masked by PasswordVisualTransformation. Its
                    // value is read only when Confirm is pressed.
                    OutlinedTextField(
                        value = passwordFieldValue,
                        onValueChange = { passwordFieldValue = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text(stringResource(R.string.pdf_password_placeholder)) },
                        visualTransformation = PasswordVisualTransformation(),
                        singleLine = true,
                    )
                }
            },
        )
    }
}
