/*
 * Renders one Document AI step in which the user uploads a list of requested documents strictly in
 * list order, with the first document whose key is not yet in the upload manager's completed set
 * treated as the active one. The upload manager owns the shared state (uploading flag, completed
 * keys, rejection message), which the screen collects and redraws from. Local state holds only the
 * pending file choice for the active document. A pick from the gallery or from files fills that
 * choice, Confirm sends it through uploadManager.uploadDocument, and a change in completed keys
 * clears it so the next document starts empty. Private composables draw the per-document rows,
 * badges, pills and the error banner.
 */
package me.didit.sdk.features.documentai.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import me.didit.sdk.R
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.features.document.camera.ImageProcessor
import me.didit.sdk.features.document.components.DocumentUploadCard
import me.didit.sdk.features.document.components.FileTypeCategory
import me.didit.sdk.features.documentai.DocumentAiUploadManager
import me.didit.sdk.features.sandbox.SandboxSampleLoader
import me.didit.sdk.features.sandbox.ui.SandboxSingleSampleStrip
import me.didit.sdk.models.session.DocumentAiDocument
import me.didit.sdk.models.session.DocumentAiMimeTypes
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
 * DocumentAiStepView - Document AI upload step; lists the requested documents and uploads them one at a time.
 */
@Composable
internal fun DocumentAiStepView(
    uploadManager: DocumentAiUploadManager,
    documents: List<DocumentAiDocument>,
    totalFeatures: Int,
    currentFeatureIndex: Int,
    onClose: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Each of these three flows is collected as Compose state, so any change in the upload manager
    // recomposes the whole step.
    val isUploading by uploadManager.isUploading.collectAsState()
    val completedKeys by uploadManager.completedKeys.collectAsState()
    val rejectionMessage by uploadManager.rejectionMessage.collectAsState()
    // The active document is the first in list order that is not completed, which forces uploads
    // to go one at a time in order. For example, with documents [A, B, C] and completed {A}, B is
    // active and C is locked. Once every key is completed this is null, which hides the detail
    // block and disables the upload button.
    val activeDocument = documents.firstOrNull { it.documentKey !in completedKeys }

    // These four values describe one pending choice and are always set or cleared together.
    // selectedImage is only a preview, while selectedData holds the bytes that are actually
    // uploaded with selectedMimeType.
    var selectedImage by remember { mutableStateOf<Bitmap?>(null) }
    var selectedData by remember { mutableStateOf<ByteArray?>(null) }
    var selectedMimeType by remember { mutableStateOf<String?>(null) }
    var selectedFileType by remember { mutableStateOf<FileTypeCategory?>(null) }
    var showPickerDialog by remember { mutableStateOf(false) }

    fun clearSelection() {
        selectedImage = null
        selectedData = null
        selectedMimeType = null
        selectedFileType = null
    }

    // A PDF has no preview bitmap, so it counts as a selection only through the file type's
    // shouldShowIcon flag. This flag decides whether the footer shows Cancel/Confirm instead of
    // the plain upload button.
    val hasSelection = selectedImage != null || selectedFileType?.shouldShowIcon == true

    // This runs on first composition and again whenever the completed set changes. After a
    // successful upload, it drops the previous document's choice so the next active document does
    // not inherit it.
    LaunchedEffect(completedKeys) {
        clearSelection()
    }

    // The gallery result is decoded to a bitmap and then compressed to JPEG bytes for upload. A
    // null uri (picker cancelled), an undecodable stream or a null result from compression leaves
    // the current selection unchanged, with no message shown.
    val photoPickerLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri: Uri? ->
        uri?.let {
            try {
                context.contentResolver.openInputStream(it)?.use { stream ->
                    val bitmap = BitmapFactory.decodeStream(stream)
                    if (bitmap != null) {
                        // The rejection is cleared as soon as a bitmap decodes, even if
                        // compression then fails. In that case the banner disappears but nothing
                        // new is selected.
                        uploadManager.clearRejection()
                        val compressed = ImageProcessor.compressForFileUpload(bitmap)
                        if (compressed != null) {
                            selectedImage = bitmap
                            selectedData = compressed
                            selectedMimeType = "image/jpeg"
                            selectedFileType = FileTypeCategory.IMAGE
                        }
                    }
                }
            } catch (e: Exception) {
                // Errors are only logged, and only when SDK logging is enabled; the user sees no
                // message.
                if (SdkLogger.isEnabled()) Log.e("DiditSDK", "[DocumentAiStepView] Photo picker error: ${e.message}")
            }
        }
    }

    // The files result is routed by the MIME type the content resolver reports. PDFs are kept
    // as-is, images are either kept (TIFF) or re-encoded to JPEG, and anything else is ignored.
    val documentPickerLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri: Uri? ->
        uri?.let {
            try {
                // The resolver may return null here. A null type matches no branch below, so
                // nothing is selected, although the rejection has already been cleared by then.
                val mimeType = context.contentResolver.getType(it)
                context.contentResolver.openInputStream(it)?.use { stream ->
                    val data = stream.readBytes()
                    uploadManager.clearRejection()
                    when {
                        // PDF bytes are uploaded unchanged with no preview bitmap, so the card
                        // relies on the PDF file type to show an icon.
                        mimeType == "application/pdf" -> {
                            selectedImage = null
                            selectedData = data
                            selectedMimeType = mimeType
                            selectedFileType = FileTypeCategory.PDF
                        }
                        mimeType?.startsWith("image/") == true -> {
                            // The image must decode here except on the TIFF path. If BitmapFactory
                            // cannot decode another image type, nothing is selected.
                            val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
                            if (bitmap != null || mimeType == "image/tiff") {
                                // Only the exact type "image/tiff" keeps its original bytes and
                                // MIME type, with the decoded bitmap, if any, used just for the preview.
                                // Every other image type, including "image/x-tiff", is re-encoded
                                // and sent as "image/jpeg".
                                if (mimeType == "image/tiff") {
                                    selectedImage = bitmap
                                    selectedData = data
                                    selectedMimeType = mimeType
                                    selectedFileType = FileTypeCategory.TIFF
                                } else if (bitmap != null) {
                                    val compressed = ImageProcessor.compressForFileUpload(bitmap)
                                    if (compressed != null) {
                                        selectedImage = bitmap
                                        selectedData = compressed
                                        selectedMimeType = "image/jpeg"
                                        selectedFileType = FileTypeCategory.IMAGE
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                if (SdkLogger.isEnabled()) Log.e("DiditSDK", "[DocumentAiStepView] Document picker error: ${e.message}")
            }
        }
    }

    // The screen is split into a fixed header, a scrollable middle column that takes the remaining
    // height through weight(1f), and a fixed footer holding the action buttons.
    ScreenContainer(modifier = modifier) {
        // Header
        FeatureStepsHeader(
            currentStep = currentFeatureIndex + 1,
            totalSteps = totalFeatures,
            onClose = onClose
        )

        // Scrollable content
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(DiditDimensions.spacingLG),
            verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingLG)
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM)) {
                // Title
                Text(
                    text = stringResource(R.string.document_ai_title),
                    style = DiditTypography.title,
                    color = ThemeManager.primary
                )

                // Description
                Text(
                    text = stringResource(R.string.document_ai_description_count, documents.size),
                    style = DiditTypography.body,
                    color = ThemeManager.secondary
                )
            }

            // Compact status list
            if (documents.isNotEmpty()) {
                Column(verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM)) {
                    // Each row compares by documentKey. If two documents shared a key, both would
                    // show the same completed or active state.
                    documents.forEachIndexed { index, document ->
                        DocumentRow(
                            document = document,
                            index = index,
                            isCompleted = document.documentKey in completedKeys,
                            isActive = document.documentKey == activeDocument?.documentKey
                        )
                    }
                }
            }

            // Active doc detail
            if (activeDocument != null) {
                Column(verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM)) {
                    // Progress pill + title
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The counter shows the active document's 1-based position in the full
                        // list. For example, if B is active in [A, B, C], indexOfFirst gives 1 and
                        // the pill reads "2 / 3".
                        PillLabel(
                            text = "${documents.indexOfFirst { it.documentKey == activeDocument.documentKey } + 1} / ${documents.size}",
                            color = ThemeManager.pillText,
                            background = ThemeManager.surface2
                        )
                        Text(
                            text = activeDocument.title,
                            style = DiditTypography.body,
                            color = ThemeManager.primary
                        )
                    }

                    if (activeDocument.fields.isNotEmpty()) {
                        // Field names are shown with underscores turned into spaces and joined
                        // with commas. For example, "invoice_number" and "total" become "invoice
                        // number, total" after the label.
                        Text(
                            text = "${stringResource(R.string.document_ai_extracted_fields)} ${activeDocument.fields.joinToString(", ") { it.name.replace("_", " ") }}",
                            style = DiditTypography.caption,
                            color = ThemeManager.secondary
                        )
                    }

                    DocumentUploadCard(
                        titleText = stringResource(R.string.document_ai_upload_your_doc, activeDocument.title),
                        subtitleText = stringResource(R.string.document_choose_from_device),
                        allowedTypesText = "${allowedTypesText(activeDocument)} · ${stringResource(R.string.document_ai_max_file_size)}",
                        selectedImage = selectedImage,
                        selectedFileType = selectedFileType,
                        isUploading = isUploading,
                        onTap = { showPickerDialog = true },
                        onRemove = { clearSelection() }
                    )

                    // The sample strip is offered only when the active document's normalized
                    // allowed types include JPEG, because the sample is always sent as
                    // "image/jpeg".
                    val allowedMimes = DocumentAiMimeTypes.normalize(activeDocument.allowedFileTypes)
                    if (allowedMimes.contains("image/jpeg")) {
                        // The key is captured at composition time, so the sample upload targets
                        // the document that was active when the strip was drawn.
                        val documentKey = activeDocument.documentKey
                        SandboxSingleSampleStrip(
                            imageRes = R.drawable.sandbox_sample_docai_invoice,
                            labelResId = R.string.sandbox_sample_docai_invoice,
                            enabled = !isUploading,
                            onSampleSelected = {
                                uploadManager.clearRejection()
                                scope.launch {
                                    // Tapping a sample skips the selection and Confirm step and
                                    // uploads at once. If loading the drawable bytes returns null,
                                    // nothing is uploaded and no message is shown.
                                    val bytes = SandboxSampleLoader.loadJpegBytes(
                                        context,
                                        R.drawable.sandbox_sample_docai_invoice
                                    )
                                    if (bytes != null) {
                                        uploadManager.uploadDocument(
                                            documentKey,
                                            bytes,
                                            "image/jpeg"
                                        )
                                    }
                                }
                            }
                        )
                    }
                }
            }
        }

        // Footer
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(DiditDimensions.spacingLG),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD)
        ) {
            ButtonSeparator()

            // The branch order sets priority: a rejection message overrides the uploading state,
            // which overrides a pending selection. Only with none of these does the plain upload
            // button appear.
            when {
                rejectionMessage != null -> {
                    ErrorBanner(message = rejectionMessage!!)
                    // Try again clears both the rejection and the pending choice, so the footer
                    // falls back to the plain upload button.
                    PrimaryButton(
                        text = stringResource(R.string.common_try_again),
                        onClick = {
                            uploadManager.clearRejection()
                            selectedImage = null
                            selectedData = null
                            selectedMimeType = null
                            selectedFileType = null
                        }
                    )
                }
                // While uploading, the only button is disabled and shows a loading state, so
                // neither Confirm nor Try again can be pressed.
                isUploading -> {
                    PrimaryButton(
                        text = stringResource(R.string.document_ai_uploading),
                        onClick = { }, // No-op
                        enabled = false,
                        loading = true
                    )
                }
                hasSelection -> {
                    // Cancel / Confirm
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD)
                    ) {
                        // Cancel resets only the local choice. The manager's state is untouched,
                        // which is enough because this branch is reached only without a rejection.
                        SecondaryButton(
                            text = stringResource(R.string.common_cancel),
                            onClick = {
                                selectedImage = null
                                selectedData = null
                                selectedMimeType = null
                                selectedFileType = null
                            },
                            modifier = Modifier.weight(1f)
                        )

                        // Confirm does nothing if there is no active document or no bytes. A
                        // missing MIME type falls back to "image/jpeg". The upload runs in the
                        // composition's coroutine scope, so it is cancelled if this screen leaves
                        // composition.
                        PrimaryButton(
                            text = stringResource(R.string.document_confirm),
                            onClick = {
                                val doc = activeDocument ?: return@PrimaryButton
                                val data = selectedData ?: return@PrimaryButton
                                scope.launch {
                                    uploadManager.uploadDocument(
                                        doc.documentKey,
                                        data, selectedMimeType ?: "image/jpeg"
                                    )
                                }
                            },
                            modifier = Modifier.weight(1f)
                        )
                    }
                }
                else -> {
                    // This button is disabled once every document is completed, because
                    // activeDocument is then null.
                    PrimaryButton(
                        text = stringResource(R.string.document_ai_upload),
                        onClick = { showPickerDialog = true },
                        enabled = activeDocument != null
                    )
                }
            }

            PoweredByView()
        }
    }

    // Picker dialog
    if (showPickerDialog) {
        // Both choices close the dialog right after launching their picker; results come back
        // through the launchers defined above.
        SdkAlertDialog(
            onDismissRequest = { showPickerDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        photoPickerLauncher.launch(
                            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                        )
                        showPickerDialog = false
                    }
                ) {
                    Text(text = stringResource(R.string.document_gallery))
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        documentPickerLauncher.launch(
                            arrayOf("image/jpeg", "image/png", "image/gif", "image/bmp",
                                "image/tiff", "image/x-tiff", "image/webp", "image/heic", "image/heif", "application/pdf")
                        )
                        showPickerDialog = false
                    }
                ) {
                    Text(text = stringResource(R.string.document_files))
                }
            },
            title = { Text(stringResource(R.string.document_select_source), style = DiditTypography.headline, color = ThemeManager.primary) },
            text = null
        )
    }
}

// ── Document Row ─────────────────────────────────────────────────────────────

@Composable
private fun DocumentRow(
    document: DocumentAiDocument,
    index: Int,
    isCompleted: Boolean,
    isActive: Boolean
) {
    // A row is locked when it is neither active nor completed, meaning it comes after the active
    // document in the list.
    val isLocked = !isActive && !isCompleted
    // The border is strongest for the active row (0.4), lighter for completed rows (0.15) and
    // faintest for locked rows (0.1).
    val borderAlpha = if (isActive) 0.4f else if (isCompleted) 0.15f else 0.1f

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .border(
                1.dp,
                ThemeManager.pillText.copy(alpha = borderAlpha),
                RoundedCornerShape(DiditDimensions.radiusMedium)
            )
            .padding(DiditDimensions.spacingMD),
        horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
        verticalAlignment = Alignment.Top
    ) {
        // index is the row's 0-based position in the list, so the badge receives it unchanged and
        // adds one itself.
        StatusBadge(index = index, isCompleted = isCompleted, isActive = isActive)

        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingXS)
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Locked rows draw their title and description at 0.6 alpha to look dimmed.
                Text(
                    text = document.title,
                    style = DiditTypography.body,
                    color = ThemeManager.primary.copy(alpha = if (isLocked) 0.6f else 1f)
                )
                StatusPill(isCompleted = isCompleted, isActive = isActive)
            }

            // An empty description is skipped entirely rather than leaving a blank line.
            if (document.description.isNotEmpty()) {
                Text(
                    text = document.description,
                    style = DiditTypography.caption,
                    color = ThemeManager.secondary.copy(alpha = if (isLocked) 0.6f else 1f)
                )
            }
        }
    }
}

@Composable
private fun StatusBadge(
    index: Int,
    isCompleted: Boolean,
    isActive: Boolean
) {
    // Completed takes precedence over active in both the colour and the content below, so a row
    // flagged as both is drawn as completed.
    val bgColor = when {
        isCompleted -> ThemeManager.button1
        isActive -> ThemeManager.surface2
        else -> ThemeManager.surface2.copy(alpha = 0.5f)
    }

    Box(
        modifier = Modifier
            .size(32.dp)
            .background(bgColor, CircleShape),
        contentAlignment = Alignment.Center
    ) {
        // The badge shows a check when completed, the 1-based number when active (index 0 shows
        // "1"), and a small faded lock otherwise.
        when {
            isCompleted -> {
                Icon(
                    imageVector = Icons.Default.Check,
                    contentDescription = null,
                    tint = ThemeManager.buttonText1,
                    modifier = Modifier.size(16.dp)
                )
            }
            isActive -> {
                Text(
                    text = "${index + 1}",
                    style = DiditTypography.caption,
                    color = ThemeManager.pillText
                )
            }
            else -> {
                Icon(
                    imageVector = Icons.Default.Lock,
                    contentDescription = null,
                    tint = ThemeManager.pillText.copy(alpha = 0.4f),
                    modifier = Modifier.size(14.dp)
                )
            }
        }
    }
}

@Composable
private fun StatusPill(isCompleted: Boolean, isActive: Boolean) {
    // The pill follows the same precedence as the badge: completed first, then active, then the
    // "next" label for locked rows.
    when {
        isCompleted -> {
            PillLabel(
                text = stringResource(R.string.document_ai_uploaded),
                color = ThemeManager.button1,
                background = ThemeManager.button1.copy(alpha = 0.15f)
            )
        }
        isActive -> {
            PillLabel(
                text = stringResource(R.string.document_ai_required_now),
                color = ThemeManager.pillText,
                background = ThemeManager.surface2
            )
        }
        else -> {
            PillLabel(
                text = stringResource(R.string.document_ai_next),
                color = ThemeManager.pillText.copy(alpha = 0.5f),
                background = ThemeManager.surface2.copy(alpha = 0.4f)
            )
        }
    }
}

@Composable
private fun PillLabel(text: String, color: Color, background: Color) {
    // This pill is shared by the status pills and the "n / total" counter, with rounded background
    // and padding applied around the text.
    Text(
        text = text,
        style = DiditTypography.smallCaption,
        color = color,
        modifier = Modifier
            .background(background, RoundedCornerShape(DiditDimensions.radiusLarge))
            .padding(horizontal = DiditDimensions.spacingSM, vertical = 2.dp)
    )
}

@Composable
private fun ErrorBanner(message: String) {
    // The banner uses a fixed red tint at 0.1 alpha for its background, while the icon and text
    // use the theme's error colour. The text takes the remaining width and is centred.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                Color.Red.copy(alpha = 0.1f),
                RoundedCornerShape(DiditDimensions.radiusMedium)
            )
            .padding(DiditDimensions.spacingMD),
        horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = Icons.Default.ErrorOutline,
            contentDescription = null,
            tint = DiditColors.error,
            modifier = Modifier.size(20.dp)
        )
        Text(
            text = message,
            style = DiditTypography.caption,
            color = DiditColors.error,
            modifier = Modifier.weight(1f),
            textAlign = TextAlign.Center
        )
    }
}

/**
 * This uses the same normalization as the JPEG check for the sample strip, so the label and the
 * sample offer are based on one list of allowed types.
 */
private fun allowedTypesText(document: DocumentAiDocument): String {
    return DocumentAiMimeTypes.displayLabel(DocumentAiMimeTypes.normalize(document.allowedFileTypes))
}
