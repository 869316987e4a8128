/*
 * Lets the user pick a proof-of-address file, checks it on the device and sends it through the
 * coordinator's upload manager. The photo and document picker callbacks decode and validate the
 * file, then fill the remembered selection state (preview bitmap, bytes, MIME type, file
 * category). Confirm copies the country and document type onto the manager, then launches
 * uploadDocument. A LaunchedEffect watches uploadStatus and passes Success or Advanced results to
 * coordinator.complete. Encrypted PDFs are found locally with PdfRenderer and held until a
 * password is entered, and a server needsPassword signal reopens the same dialog in retry mode.
 */
package me.didit.sdk.features.poa.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.util.Log

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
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

import me.didit.sdk.R.drawable
import me.didit.sdk.R.string
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.features.document.camera.ImageProcessor
import me.didit.sdk.features.document.components.DocumentUploadCard
import me.didit.sdk.features.document.components.FileTypeCategory
import me.didit.sdk.features.document.components.SelectedCountryBadge
import me.didit.sdk.features.document.components.SelectedPoaDocumentBadge
import me.didit.sdk.features.document.components.UploadInlineStatusView
import me.didit.sdk.features.document.upload.UploadStatusState
import me.didit.sdk.features.poa.PoaCoordinator
import me.didit.sdk.features.sandbox.SandboxSampleLoader
import me.didit.sdk.features.sandbox.ui.SandboxSingleSampleStrip
import me.didit.sdk.models.Country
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
 * Screen for uploading a proof of address document.
 *
 * - DocumentUploadCard with icon, description text, and allowed types
 * - Select from device or use sample
 * - Inline processing spinner
 * - Back button when the coordinator allows going back
 */
@Composable
fun PoaUploadScreen(
    coordinator: PoaCoordinator,
    currentStep: Int,
    totalSteps: Int,
    onClose: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // The context is captured here because the picker callbacks and validators run outside
    // composition and need it for contentResolver and getString.
    val context = LocalContext.current
    // Coroutines launched from this scope belong to the composition, so an upload or sample load
    // started here is cancelled if the screen leaves composition.
    val scope = rememberCoroutineScope()
    val uploadManager = coordinator.uploadManager
    // This one status drives the card spinner, the bottom buttons, the sample strip's enabled flag
    // and the completion effect below.
    val uploadStatus by uploadManager.uploadStatus.collectAsState()

    // Selected country and document type for display (from POA selection screen)
    val selectedDocumentType by coordinator.selectedDocumentType.collectAsState()
    // The country code flows into the country badge here and is copied onto the upload manager
    // just before an upload starts.
    val selectedCountryCode by coordinator.selectedCountryCode.collectAsState()
    // The Country is rebuilt only when the code changes; a null code gives a null country, which
    // hides its badge.
    val selectedCountry = remember(selectedCountryCode) {
        selectedCountryCode?.let { Country.from(it) }
    }

    // Validation alert state
    var validationErrorMessage by remember { mutableStateOf("") }
    // The message and the visibility flag are separate, so dismissing the dialog only clears the
    // flag, and the next showError overwrites both.
    var showValidationError by remember { mutableStateOf(false) }

    // Selected image preview
    var selectedImage by remember { mutableStateOf<Bitmap?>(null) }

    // Raw bytes and MIME type of the selected file for upload
    var selectedImageData by remember { mutableStateOf<ByteArray?>(null) }
    // Set to image/jpeg for re-encoded images and to the original type for PDF and TIFF; Confirm
    // uploads only when both this and the bytes are non-null.
    var selectedMimeType by remember { mutableStateOf<String?>(null) }
    // Shared file type category (drives icon + detail label)
    var selectedFileType by remember { mutableStateOf<FileTypeCategory?>(null) }
    // Source picker dialog (photo vs document) visibility
    var showPickerDialog by remember { mutableStateOf(false) }

    // Password-protected PDF handling
    val needsPassword by uploadManager.needsPassword.collectAsState()
    // This changes the dialog text only while the dialog is in server-requested mode, that is when
    // isApiPasswordError is true.
    val isIncorrectPassword by uploadManager.isIncorrectPassword.collectAsState()
    var showPdfPasswordModal by remember { mutableStateOf(false) }
    // Picks what the password dialog's OK does: true means the server asked for a password and OK
    // retries the upload; false means the PDF was found encrypted locally and OK makes the pending
    // bytes the selection.
    var isApiPasswordError by remember { mutableStateOf(false) }
    // Cleared each time the dialog opens, and OK stays disabled while it is empty.
    var passwordFieldValue by remember { mutableStateOf("") }
    // Encrypted PDF bytes waiting for a password
    var pendingPdfData by remember { mutableStateOf<ByteArray?>(null) }
    // Password entered for the selected encrypted PDF
    var pendingPdfPassword by remember { mutableStateOf<String?>(null) }

    /** Clears the selected file, its pending password and the upload state. */
    fun clearSelection() {
        // Leaves pendingPdfData and the password-dialog flags alone, since those belong to the
        // dialog; resets the manager too, so an earlier error or result does not outlive the
        // selection.
        selectedImage = null
        selectedImageData = null
        selectedMimeType = null
        selectedFileType = null
        pendingPdfPassword = null
        uploadManager.reset()
    }

    /** Sets the validation error message and surfaces the dialog. */
    fun showError(message: String) {
        // The message is written before the flag, so the dialog appears with the new text in the
        // same recomposition.
        validationErrorMessage = message
        showValidationError = true
    }

    /** Validates image dimensions and file size for POA uploads. */
    fun validateImage(bitmap: Bitmap): Boolean {
        // Dimensions are checked first, so a too-small image never costs a JPEG encode and gets
        // the size-specific message instead of a file-size one.
        if (!ImageProcessor.isImageDimensionsValid(bitmap)) {
            showError(context.getString(string.upload_error_image_too_small))
            return false
        }
        // The size is measured on a quality-100 JPEG re-encode of the decoded bitmap, not on the
        // picked file's own bytes; sizeMb goes into the error text.
        val jpegBytes = ImageProcessor.compressToJpeg(bitmap, quality = 100)
        val (isValid, sizeMb) = ImageProcessor.isPoaFileSizeValid(jpegBytes, isPdf = false)
        if (!isValid) {
            showError(context.getString(string.upload_error_file_too_large_with_size, sizeMb))
            return false
        }
        return true
    }

    /** Validates raw file data size for POA uploads. */
    fun validateFileData(bytes: ByteArray, isPdf: Boolean = true): Boolean {
        // isPdf defaults to true; the TIFF fallback passes false so ImageProcessor applies its
        // image rule rather than its PDF rule.
        val (isValid, sizeMb) = ImageProcessor.isPoaFileSizeValid(bytes, isPdf)
        if (!isValid) {
            showError(context.getString(string.upload_error_file_too_large_with_size, sizeMb))
            return false
        }
        return true
    }

    /** Checks if a PDF file is encrypted (password-protected). */
    fun isPdfEncrypted(uri: Uri): Boolean {
        // Only SecurityException means encrypted; a null descriptor, a corrupt file or any other
        // exception counts as not encrypted, so such a PDF becomes the selection directly.
        return try {
            // The uri is opened a second time here; the bytes already read by the caller are not
            // used for this check.
            val pfd = context.contentResolver.openFileDescriptor(uri, "r") ?: return false
            pfd.use { descriptor ->
                // Opening an encrypted PDF makes the renderer throw SecurityException
                PdfRenderer(descriptor).close()
                // The renderer opened and closed without throwing, so the PDF is treated as
                // unencrypted.
                false
            }
        } catch (e: SecurityException) {
            true
        } catch (e: Exception) {
            false
        }
    }

    // Photo picker launcher with POA-specific compression
    val photoPickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        if (uri != null) {
            // A stream that can't be decoded gives a null bitmap and nothing happens. A bitmap
            // that fails validation shows an error and keeps the previous selection. Upload state
            // and any stale PDF password are cleared only once the new image passes.
            try {
                context.contentResolver.openInputStream(uri)?.use { inputStream ->
                    val bitmap = BitmapFactory.decodeStream(inputStream)
                    if (bitmap != null && validateImage(bitmap)) {
                        uploadManager.reset()
                        pendingPdfPassword = null
                        selectedImage = bitmap
                        // The preview keeps the full decoded bitmap, while the bytes that are
                        // uploaded come from compressForFileUpload.
                        val compressedBytes = ImageProcessor.compressForFileUpload(bitmap)
                        if (compressedBytes != null) {
                            selectedImageData = compressedBytes
                            selectedMimeType = "image/jpeg"
                            selectedFileType = FileTypeCategory.IMAGE
                        } else {
                            showError(context.getString(string.upload_error_processing_image))
                        }
                    }
                }
            } catch (e: Exception) {
                // Logging depends on SdkLogger.isEnabled() and records only the exception message.
                if (SdkLogger.isEnabled()) {
                    // Only the exception message is logged, never the file contents; the user
                    // always sees the generic processing error whatever the cause.
                    Log.e("VerifySDK", "[PoaUploadScreen] Photo picker error: ${e.message}")
                }
                showError(context.getString(string.upload_error_processing_image))
            }
        }
    }

    // Document picker launcher for PDF, Images, TIFF
    val documentPickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenDocument()
    ) { uri ->
        if (uri != null) {
            try {
                val mimeType = context.contentResolver.getType(uri)
                context.contentResolver.openInputStream(uri)?.use { inputStream ->
                    val bytes = inputStream.readBytes()

                    // The size check runs before the encryption check, so an oversized encrypted
                    // PDF is rejected without ever asking for a password.
                    if (mimeType == "application/pdf") {
                        // A PDF that passes clears the manager state and the stale password before
                        // it is either held for a password or made the selection.
                        if (validateFileData(bytes)) {
                            uploadManager.reset()
                            pendingPdfPassword = null
                            // When encrypted, the bytes go to pendingPdfData and the dialog opens
                            // in local mode; the selection fields are not set until OK is pressed.
                            if (isPdfEncrypted(uri)) {
                                // Keep the bytes until the user enters the password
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
                    } else if (mimeType?.startsWith("image/") == true) {
                        // Decodes the whole file in memory; this returns null for formats the
                        // platform can't decode, which is where a TIFF may end up.
                        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                        // A TIFF that the platform can't decode is checked by its size and shown
                        // by its file icon.
                        val isValid = if (bitmap == null) mimeType == "image/tiff" && validateFileData(bytes, isPdf = false) else validateImage(bitmap)
                        // Examples: a PNG decodes, passes validateImage and is re-encoded as
                        // image/jpeg with category IMAGE. A TIFF that decodes is checked by
                        // dimensions and size but uploaded raw. A TIFF that doesn't decode is
                        // checked by size only, with a null preview.
                        if (isValid) {
                            uploadManager.reset()
                            // Clears any password left from an earlier PDF, so it is not sent
                            // along with an image.
                            pendingPdfPassword = null
                            selectedImage = bitmap
                            // TIFF keeps its original bytes and MIME type. Every other image is
                            // re-encoded, so a PNG is uploaded as image/jpeg.
                            if (mimeType == "image/tiff") {
                                // The raw file bytes are uploaded, even when a bitmap was decoded
                                // for the preview.
                                selectedImageData = bytes
                                selectedMimeType = mimeType
                                selectedFileType = FileTypeCategory.TIFF
                            } else if (bitmap != null) {
                                // Same re-encode as the photo picker path: the result is what gets
                                // uploaded and the decoded bitmap is only the preview.
                                val compressedBytes = ImageProcessor.compressForFileUpload(bitmap)
                                if (compressedBytes != null) {
                                    selectedImageData = compressedBytes
                                    selectedMimeType = "image/jpeg"
                                    selectedFileType = FileTypeCategory.IMAGE
                                } else {
                                    showError(context.getString(string.upload_error_processing_image))
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Logged only when SdkLogger is enabled, and only the exception message, as in the
                // photo picker path.
                if (SdkLogger.isEnabled()) {
                    Log.e("VerifySDK", "[PoaUploadScreen] Document picker error: ${e.message}")
                }
                showError(context.getString(string.upload_error_processing_image))
            } catch (e: OutOfMemoryError) {
                // A memory failure gets the plain too-large message, since no measured size is
                // available here.
                showError(context.getString(string.upload_error_file_too_large))
            }
        }
    }

    // Loads the sandbox sample document.
    val handleSampleSelected = {
        val bytes = SandboxSampleLoader.loadJpegBytes(
            context,
            drawable.sandbox_sample_poa_utility_bill,
        )
        if (bytes != null) {
            // The sample bypasses the size and dimension checks above and leaves the local
            // selection state untouched; if loading returns null, nothing happens.
            uploadManager.reset()
            scope.launch {
                uploadManager.setSample(bytes)
            }
        }
    }

    // Handle completion - pass response to coordinator to advance to next step
    LaunchedEffect(uploadStatus) {
        // The effect runs again on each status change; Success hands over the response, Advanced
        // hands over nextStep, and both reset the manager before calling complete.
        when (val status = uploadStatus) {
            is UploadStatusState.Success -> {
                uploadManager.reset()
                coordinator.complete(status.response)
            }
            is UploadStatusState.Advanced -> {
                uploadManager.reset()
                coordinator.complete(status.nextStep)
            }
            else -> {}
        }
    }

    // Auto-show password modal when backend indicates PDF needs password
    LaunchedEffect(needsPassword) {
        // In server-requested mode the dialog opens with an empty field, and resetPasswordState
        // runs after the flags are set, so the effect does nothing more until the manager raises
        // needsPassword again.
        if (needsPassword) {
            isApiPasswordError = true
            passwordFieldValue = ""
            showPdfPasswordModal = true
            uploadManager.resetPasswordState()
        }
    }

    // The header sits on top, a weighted scrolling column takes the remaining height, and the
    // action bar is pinned beneath it.
    ScreenContainer(modifier = modifier) {
        FeatureStepsHeader(
            currentStep = currentStep,
            totalSteps = totalSteps,
            onBack = if (coordinator.canGoBack) {
                { coordinator.goBack() }
            } else null,
            onClose = onClose,
        )

        // Content
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(DiditDimensions.spacingLG),
        ) {
            // Title
            Text(
                text = stringResource(string.poa_upload_title),
                style = DiditTypography.title,
                color = ThemeManager.primary,
            )

            Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))

            // Subtitle
            Text(
                text = stringResource(string.poa_upload_subtitle),
                style = DiditTypography.body,
                color = ThemeManager.secondary,
            )

            Spacer(modifier = Modifier.height(DiditDimensions.spacingXL))

            // Selected country/document badges
            if (selectedCountry != null || selectedDocumentType != null) {
                // IntrinsicSize.Max makes both badges the same height, and weight 1 on each splits
                // the width; a single badge fills the whole row.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(IntrinsicSize.Max),
                    horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The country badge is shown only when the stored code produced a Country.
                    if (selectedCountry != null) {
                        SelectedCountryBadge(
                            country = selectedCountry,
                            modifier = Modifier.weight(1f),
                        )
                    }
                    if (selectedDocumentType != null) {
                        // The !! is needed because a delegated state property can't be smart-cast
                        // after the null check.
                        SelectedPoaDocumentBadge(
                            documentType = selectedDocumentType!!,
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
                // This spacer is inside the condition, so the gap disappears along with the
                // badges.
                Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))
            }

            // Info note on the document age requirement
            InfoNote(text = stringResource(string.poa_requirement_age))

            Spacer(modifier = Modifier.height(DiditDimensions.spacingXL))

            // Upload card
            val cardTitle = stringResource(string.feature_proof_of_address)
            val chooseFromDevice = stringResource(string.document_choose_from_device)
            val allowedTypes = stringResource(string.poa_allowed_types)

            // The card shows the bitmap preview, or an icon for the file category when there is no
            // bitmap; tapping it opens the same source dialog as the initial button.
            DocumentUploadCard(
                titleText = cardTitle,
                subtitleText = chooseFromDevice,
                allowedTypesText = allowedTypes,
                selectedImage = selectedImage,
                selectedFileType = selectedFileType,
                isUploading = uploadStatus.isLoading,
                onTap = {
                    showPickerDialog = true
                },
                // Clears the current selection
                onRemove = { clearSelection() },
            )

            Spacer(modifier = Modifier.height(DiditDimensions.spacingLG))

            // Sample file loader strip.
            SandboxSingleSampleStrip(
                imageRes = drawable.sandbox_sample_poa_utility_bill,
                labelResId = string.sandbox_sample_poa_utility_bill,
                enabled = !uploadStatus.isLoading,
                onSampleSelected = handleSampleSelected,
            )

            Spacer(modifier = Modifier.height(DiditDimensions.spacingLG))

            // Inline processing status
            UploadInlineStatusView(
                uploadStatus = uploadStatus,
                processingText = stringResource(string.poa_processing_document),
            )
        }

        // Bottom action bar: buttons depend on upload state and selection
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(DiditDimensions.spacingLG),
            verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Separator above buttons
            ButtonSeparator()

            // The order matters: loading hides every button, even with a selection, and an error
            // takes priority over an existing selection.
            when {
                uploadStatus.isLoading -> {
                    // Loading: no action buttons
                }

                // After a failed upload only Try again is offered; it clears the whole selection,
                // so the user has to pick the file again.
                uploadStatus.isError -> {
                    // Error: "Try again" clears the selection
                    PrimaryButton(
                        text = stringResource(string.common_try_again),
                        onClick = {
                            clearSelection()
                        },
                    )
                }

                // A PDF or an undecodable TIFF has no bitmap, so its category's shouldShowIcon
                // decides whether Cancel and Confirm appear.
                selectedImage != null || selectedFileType?.shouldShowIcon == true -> {
                    // Has selection: Cancel + Confirm buttons
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Cancel button
                        SecondaryButton(
                            text = stringResource(string.common_cancel),
                            onClick = {
                                clearSelection()
                            },
                            modifier = Modifier.weight(1f),
                        )

                        // Upload/Confirm button
                        PrimaryButton(
                            text = stringResource(string.document_confirm),
                            onClick = {
                                val data = selectedImageData
                                val mimeType = selectedMimeType
                                if (data != null && mimeType != null) {
                                    // The bytes are captured before launching, so a tap with no
                                    // bytes selected does nothing. Country and document type are
                                    // set on the manager first, for the expired-document message;
                                    // the password is read when the coroutine runs.
                                    uploadManager.selectedCountryCode = selectedCountryCode
                                    // Both values are copied on every tap, so changes made on the
                                    // selection screen are picked up at upload time.
                                    uploadManager.selectedDocumentType = selectedDocumentType
                                    scope.launch {
                                        // For images the data is the re-encoded JPEG; for PDF and
                                        // TIFF it is the picked file's raw bytes.
                                        uploadManager.uploadDocument(
                                            data = data,
                                            mimeType = mimeType,
                                            password = pendingPdfPassword,
                                        )
                                    }
                                }
                            },
                            modifier = Modifier.weight(1f),
                        )
                    }
                }

                else -> {
                    // Initial: upload button opens the source picker dialog
                    PrimaryButton(
                        text = stringResource(string.poa_upload_button),
                        onClick = { showPickerDialog = true },
                    )
                }
            }

            // PoweredByView sits below whichever branch rendered, so it appears in every state,
            // including loading.
            PoweredByView()
        }
    }

    // Device picker dialog (photo vs document) — wired from button/card
    if (showPickerDialog) {
        // The photo option is wired as the confirm button and the document option as the dismiss
        // button; dismissing the dialog by other means launches neither picker.
        SdkAlertDialog(
            onDismissRequest = { showPickerDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showPickerDialog = false
                        photoPickerLauncher.launch(
                            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly),
                        )
                    },
                ) {
                    Text(
                        text = stringResource(string.document_pick_photo),
                        color = DiditColors.button1,
                    )
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        showPickerDialog = false
                        documentPickerLauncher.launch(
                            arrayOf(
                                "application/pdf",
                                "image/jpeg",
                                "image/png",
                                "image/tiff",
                            ),
                        )
                    },
                ) {
                    Text(
                        text = stringResource(string.document_pick_document),
                        color = DiditColors.button1,
                    )
                }
            },
            title = { Text(text = stringResource(string.document_select_source)) },
            text = null,
        )
    }

    // Validation error alert
    if (showValidationError) {
        SdkAlertDialog(
            onDismissRequest = { showValidationError = false },
            confirmButton = {
                TextButton(onClick = { showValidationError = false }) {
                    Text(text = stringResource(string.common_ok))
                }
            },
            title = { Text(text = stringResource(string.document_validation_error_title)) },
            text = { Text(text = validationErrorMessage) },
        )
    }

    // Password-protected PDF dialog
    if (showPdfPasswordModal) {
        // Dismissing discards the pending encrypted bytes and the password, so a locally encrypted
        // PDF is dropped and nothing is retried in server-requested mode.
        SdkAlertDialog(
            onDismissRequest = {
                showPdfPasswordModal = false
                pendingPdfData = null
                pendingPdfPassword = null
                passwordFieldValue = ""
                isApiPasswordError = false
            },
            confirmButton = {
                TextButton(
                    enabled = passwordFieldValue.isNotEmpty(),
                    onClick = {
                        val password = passwordFieldValue
                        showPdfPasswordModal = false
                        if (isApiPasswordError) {
                            // Server asked for a password: retry the current upload with it
                            pendingPdfPassword = password
                            // The password is also stored in pendingPdfPassword, so a later
                            // Confirm of the same selection sends it again.
                            scope.launch {
                                uploadManager.retryWithPassword(password)
                            }
                        } else {
                            // Locally encrypted PDF becomes the selection, sent with its password
                            selectedImage = null
                            // In local mode the held bytes become the selection, and the password
                            // is sent only when Confirm is pressed, not now.
                            selectedImageData = pendingPdfData
                            selectedMimeType = "application/pdf"
                            selectedFileType = FileTypeCategory.PDF
                            pendingPdfPassword = password
                        }
                        pendingPdfData = null
                        isApiPasswordError = false
                    },
                ) {
                    Text(text = stringResource(string.common_ok))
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
                    Text(text = stringResource(string.common_cancel))
                }
            },
            title = { Text(text = stringResource(string.pdf_password_title)) },
            text = {
                Column(
                    verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM),
                ) {
                    // Description line — red when server rejected the password
                    val description =
                        if (isApiPasswordError && isIncorrectPassword) {
                            // The incorrect-password text shows only when the server asked for the
                            // password and the manager reports the last one as wrong; otherwise
                            // the normal subtitle shows.
                            stringResource(string.pdf_password_incorrect)
                        } else {
                            stringResource(string.pdf_password_subtitle)
                        }
                    Text(
                        text = description,
                        style = DiditTypography.body,
                        color = if (isApiPasswordError && isIncorrectPassword) {
                            DiditColors.error
                        } else {
                            ThemeManager.secondary
                        },
                    )
                    // Password input
                    OutlinedTextField(
                        value = passwordFieldValue,
                        onValueChange = { passwordFieldValue = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text(stringResource(string.pdf_password_hint)) },
                        visualTransformation = PasswordVisualTransformation(),
                        singleLine = true,
                    )
                }
            },
        )
    }
}
