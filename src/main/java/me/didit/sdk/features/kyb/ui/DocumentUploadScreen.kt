/*
 * Runs the business-verification step in which the user uploads one document per required group,
 * strictly in list order, while the coordinator supplies the groups, the loading and error flows,
 * and the upload itself. The current pick (bytes, MIME type, category and an optional preview
 * bitmap) lives in remembered Compose state. The two picker launchers fill that state,
 * clearSelection empties it along with the coordinator error, and doUpload sends it and writes the
 * finished groups back. The active group is the first required group not yet in completedGroups,
 * so each successful upload moves the screen on. The footer picks one of three button states from
 * the error, selection and loading values.
 */
package me.didit.sdk.features.kyb.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.File
import me.didit.sdk.R
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.features.document.components.DocumentUploadCard
import me.didit.sdk.features.document.components.FileTypeCategory
import me.didit.sdk.features.kyb.KybCoordinator
import me.didit.sdk.features.kyb.components.DocumentGroupCard
import me.didit.sdk.features.kyb.components.DocumentRequirementsCard
import me.didit.sdk.features.kyb.components.GroupState
import me.didit.sdk.features.kyb.components.getDocumentGroupLabel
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
 * KYB document upload for business verification.
 *
 * Features:
 * - Document groups required by the coordinator
 * - Sequential one-at-a-time upload: Upload button → dialog → preview → Confirm/Cancel
 * - Confirm immediately uploads the document and marks the group as completed
 * - Button transforms: Upload → Confirm/Cancel → "Try Again" (on error)
 */
@Composable
internal fun DocumentUploadScreen(
    coordinator: KybCoordinator,
    currentStep: Int,
    totalSteps: Int,
    onClose: (() -> Unit)? = null
) {
    // This scope is tied to the composition, and doUpload launches in it, so an upload coroutine
    // is cancelled when the screen leaves composition; its finally block still deletes the temp
    // file.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // Both flows are collected as state, so any coordinator change recomposes the screen.
    // isLoading drives the upload button label and spinner, the card's uploading flag, and it
    // hides the error row.
    val isLoading by coordinator.isLoading.collectAsState()
    val errorMessage by coordinator.errorMessage.collectAsState()

    // remember with no keys reads the group list once, when the screen first composes, and keeps
    // that list across recompositions.
    val requiredGroups = remember { coordinator.requiredDocumentGroups }

    // ── Requirements + subtype config from session ──
    val kybDocSubtypeConfig = coordinator.sessionStepData
        ?.kybDocumentSubtypeConfig
    // These session lookups are re-read on every recomposition. Each is null when sessionStepData
    // or the field is null, and that null is passed to the cards unchanged.
    val docRequirements = coordinator.sessionStepData
        ?.kybDocumentRequirements
    val companySummary = coordinator.sessionStepData
        ?.kybCompany
    val companyCountryCode = companySummary?.countryCode

    // Track which groups have been approved (kept only for this screen's lifetime).
    var completedGroups by remember { mutableStateOf(setOf<String>()) }

    // Selected file data (null = no file selected).
    var selectedFileData by remember { mutableStateOf<ByteArray?>(null) }
    // MIME type and category are set together with the bytes; the preview bitmap is set only for
    // images, so a PDF selection has bytes but no bitmap.
    var selectedMimeType by remember { mutableStateOf<String?>(null) }
    var selectedFileType by remember { mutableStateOf<FileTypeCategory?>(null) }
    var selectedImage by remember { mutableStateOf<Bitmap?>(null) }

    // Local per-card error — overrides global errorMessage in the footer display.
    var localUploadError by remember { mutableStateOf<String?>(null) }

    // Set by tapping the upload card or the Upload button, and cleared by either source choice or
    // by dismissing the dialog rendered at the end of this function.
    var showPickerDialog by remember { mutableStateOf(false) }

    // The local error wins over the coordinator's. For example, a local null with a coordinator
    // value of "x" yields "x". Any non-null value, while not loading, switches the footer to Try
    // Again.
    val displayError = localUploadError ?: errorMessage

    // ── Derived state ──
    val totalGroups = requiredGroups.size
    // filter keeps the order of requiredGroups. For example, required [a, b, c] with completed {a,
    // c} gives remaining [b], active b, index 1. Completed groups need not be a prefix, because an
    // upload response can mark any group.
    val remainingGroups = requiredGroups.filter { it !in completedGroups }
    val activeGroup = remainingGroups.firstOrNull()
    // indexOf returns the first occurrence. The -1 case only arises when every group is done, and
    // the index is only displayed when activeGroup is non-null.
    val activeGroupIndex = if (activeGroup != null) requiredGroups.indexOf(activeGroup) else -1
    val activeGroupLabel = if (activeGroup != null) getDocumentGroupLabel(activeGroup) else ""
    // An image selection is detected by its decoded bitmap. A PDF has no bitmap, so it is
    // recognised by its category instead.
    val hasSelection = selectedImage != null || (selectedFileType == FileTypeCategory.PDF)

    // ── Photo picker launcher ──
    val photoPickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        if (uri != null) {
            // The stream is first decoded only to check that it is an image. If decoding returns
            // null, nothing changes and no error is set. The URI is then reopened because
            // decodeStream consumed the first stream, and the MIME type falls back to image/jpeg
            // when the resolver reports none.
            try {
                context.contentResolver.openInputStream(uri)?.use { input ->
                    val bitmap = BitmapFactory.decodeStream(input)
                    if (bitmap != null) {
                        // Clearing before assigning drops any earlier pick and both errors, so a
                        // fresh pick also leaves the Try Again state.
                        clearSelection(coordinator, { selectedFileData = null }, { selectedMimeType = null }, { selectedFileType = null }, { selectedImage = null }, { localUploadError = null })
                        selectedImage = bitmap
                        context.contentResolver.openInputStream(uri)?.use { stream ->
                            selectedFileData = stream.readBytes()
                            selectedMimeType = context.contentResolver.getType(uri) ?: "image/jpeg"
                            selectedFileType = FileTypeCategory.IMAGE
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception while opening or reading the URI sets the local error, which
                // brings up the Try Again footer. Logging happens only when SdkLogger is enabled.
                if (SdkLogger.isEnabled()) Log.e("DiditSDK", "[KybDocUpload] Photo picker error: ${e.message}")
                localUploadError = context.getString(R.string.kyb_documents_upload_error)
            }
        }
    }

    // ── Document picker launcher (for images and PDF files) ──
    val documentPickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenDocument()
    ) { uri: Uri? ->
        if (uri != null) {
            try {
                // The MIME type comes from the resolver rather than the file name, and the whole
                // file is read into memory once, then reused for both the preview and the upload.
                val mimeType = context.contentResolver.getType(uri)

                context.contentResolver.openInputStream(uri)?.use { input ->
                    val fileBytes = input.readBytes()

                    // The selection is cleared before classification, so a file whose MIME type
                    // matches neither branch, or an image that fails to decode, ends with nothing
                    // selected and no error.
                    clearSelection(coordinator, { selectedFileData = null }, { selectedMimeType = null }, { selectedFileType = null }, { selectedImage = null }, { localUploadError = null })

                    when {
                        // PDFs need an exact MIME match and are stored without decoding;
                        // hasSelection then relies on FileTypeCategory.PDF.
                        mimeType == "application/pdf" -> {
                            selectedFileData = fileBytes
                            selectedMimeType = mimeType
                            selectedFileType = FileTypeCategory.PDF
                        }
                        mimeType?.startsWith("image/") == true -> {
                            // Decoding from the bytes already read both validates the image and
                            // builds the preview without opening the URI a second time.
                            val bitmap = BitmapFactory.decodeByteArray(fileBytes, 0, fileBytes.size)
                            if (bitmap != null) {
                                selectedImage = bitmap
                                selectedFileData = fileBytes
                                selectedMimeType = mimeType
                                selectedFileType = FileTypeCategory.IMAGE
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                if (SdkLogger.isEnabled()) Log.e("DiditSDK", "[KybDocUpload] Document picker error: ${e.message}")
                localUploadError = context.getString(R.string.kyb_documents_upload_error)
            }
        }
    }

    ScreenContainer(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = DiditDimensions.spacingXL)
    ) {
        FeatureStepsHeader(
            currentStep = currentStep,
            totalSteps = totalSteps,
            onBack = { coordinator.goBackToResults() },
            onClose = onClose
        )

        // weight(1f) gives this scrolling column all the height left over, which keeps the footer
        // pinned to the bottom while the content scrolls.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
        ) {
            Spacer(Modifier.height(DiditDimensions.spacingXL))

            Text(
                text = stringResource(R.string.kyb_documents_title),
                style = DiditTypography.title,
                color = ThemeManager.primary
            )

            Spacer(Modifier.height(DiditDimensions.spacingSM))

            // The description is formatted with the total number of required groups, not the
            // number still remaining.
            Text(
                text = stringResource(R.string.kyb_documents_description, totalGroups),
                style = DiditTypography.body,
                color = ThemeManager.secondary
            )

            Spacer(Modifier.height(DiditDimensions.spacingXL))

            // ── Document requirements info card ──
            DocumentRequirementsCard(requirements = docRequirements)

            // ── Document group cards with state ──
            Column(
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Each uncompleted group other than the active one is LOCKED; these all sit after
                // the active group in the list. Exactly one card is ACTIVE while any group
                // remains.
                requiredGroups.forEachIndexed { index, group ->
                    val state = when {
                        group in completedGroups -> GroupState.COMPLETED
                        group == activeGroup -> GroupState.ACTIVE
                        else -> GroupState.LOCKED
                    }
                    DocumentGroupCard(
                        groupLabel = getDocumentGroupLabel(group),
                        groupKey = group,
                        subtypeConfig = kybDocSubtypeConfig,
                        index = index,
                        state = state,
                        companyCountryCode = companyCountryCode
                    )
                }
            }

            Spacer(Modifier.height(DiditDimensions.spacingXL))

            // ── Progress indicator ──
            if (activeGroup != null) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.padding(bottom = 4.dp)
                ) {
                    // One is added because the index is zero-based. For example, the second of
                    // three groups shows "2 / 3".
                    Text(
                        text = "${activeGroupIndex + 1} / $totalGroups",
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                        color = ThemeManager.pillText,
                        modifier = Modifier
                            .background(
                                color = ThemeManager.surface2,
                                shape = RoundedCornerShape(50)
                            )
                            .padding(horizontal = 10.dp, vertical = 3.dp)
                    )
                    Text(
                        text = activeGroupLabel,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                        color = ThemeManager.primary
                    )
                }

                Spacer(Modifier.height(8.dp))

                // The card shows the bitmap preview or the PDF category. Tapping it opens the same
                // source dialog as the Upload button, and removing the file goes through
                // clearSelection, which also clears the coordinator error.
                DocumentUploadCard(
                    titleText = stringResource(
                        R.string.kyb_documents_upload_your_doc,
                        activeGroupLabel.lowercase()
                    ),
                    subtitleText = stringResource(R.string.kyb_documents_choose_from_device),
                    allowedTypesText = stringResource(R.string.kyb_documents_allowed_types),
                    selectedImage = selectedImage,
                    selectedFileType = selectedFileType,
                    isUploading = isLoading,
                    onTap = { showPickerDialog = true },
                    onRemove = {
                        clearSelection(coordinator, { selectedFileData = null }, { selectedMimeType = null }, { selectedFileType = null }, { selectedImage = null }, { localUploadError = null })
                    }
                )
            }

            Spacer(Modifier.height(DiditDimensions.spacingLG))
        }

        // ── Footer ──
        Column(
            verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM),
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = DiditDimensions.spacingSM, bottom = DiditDimensions.spacingSM)
        ) {
            // Error message
            if (displayError != null && !isLoading) {
                // The warning row appears under exactly the same condition as the Try Again button
                // below it, so the two always show together.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            DiditColors.error.copy(alpha = 0.2f),
                            RoundedCornerShape(ThemeManager.radiusButton)
                        )
                        .padding(horizontal = 8.dp, vertical = 6.dp)
                ) {
                    Icon(
                        imageVector = Icons.Filled.Warning,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = DiditColors.error
                    )
                    Text(
                        text = stringResource(R.string.kyb_documents_upload_error),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                        color = DiditColors.error
                    )
                }
            }

            // Priority runs error, then selection, then upload. An error with a selection present
            // shows Try Again, which discards that selection. Errors are hidden while loading, so
            // an upload in progress always shows the Uploading button.
            if (displayError != null && !isLoading) {
                // ERROR state — Try Again
                PrimaryButton(
                    text = stringResource(R.string.kyb_documents_try_again),
                    onClick = {
                        clearSelection(coordinator, { selectedFileData = null }, { selectedMimeType = null }, { selectedFileType = null }, { selectedImage = null }, { localUploadError = null })
                    },
                    modifier = Modifier.fillMaxWidth()
                )
            } else if (hasSelection && !isLoading) {
                // CONFIRM state — Cancel + Confirm
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // Cancel discards the picked file and both errors without contacting the
                    // server, returning the footer to the Upload state.
                    SecondaryButton(
                        text = stringResource(R.string.kyb_documents_cancel),
                        onClick = {
                            clearSelection(coordinator, { selectedFileData = null }, { selectedMimeType = null }, { selectedFileType = null }, { selectedImage = null }, { localUploadError = null })
                        },
                        modifier = Modifier.weight(1f)
                    )
                    // Confirm passes the selection as it stands at the click. The state is written
                    // back through setter lambdas, because doUpload is a plain function.
                    // completedGroupsValue is a lambda so the set is read after the upload
                    // finishes, not when the button is clicked.
                    PrimaryButton(
                        text = stringResource(R.string.kyb_documents_confirm),
                        onClick = {
                            doUpload(
                                activeGroup = activeGroup,
                                coordinator = coordinator,
                                scope = scope,
                                selectedFileData = selectedFileData,
                                selectedMimeType = selectedMimeType,
                                setLocalUploadError = { localUploadError = it },
                                context = context,
                                setCompletedGroups = { completedGroups = it },
                                completedGroupsValue = { completedGroups },
                                clearSelectionFn = { clearSelection(coordinator, { selectedFileData = null }, { selectedMimeType = null }, { selectedFileType = null }, { selectedImage = null }, { localUploadError = null }) }
                            )
                        },
                        modifier = Modifier.weight(1f)
                    )
                }
            } else {
                // UPLOAD state
                PrimaryButton(
                    text = if (isLoading) stringResource(R.string.kyb_documents_uploading) else stringResource(R.string.kyb_documents_upload_button),
                    onClick = {
                        if (activeGroup != null) showPickerDialog = true
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = activeGroup != null && !isLoading,
                    loading = isLoading
                )
            }

            PoweredByView(modifier = Modifier.fillMaxWidth())
        }
    }

    // ── File source picker dialog ──
    if (showPickerDialog) {
        // The confirm slot opens the GetContent picker for any image, and the dismiss slot opens
        // OpenDocument limited to four MIME types. Each hides the dialog before launching.
        SdkAlertDialog(
            onDismissRequest = { showPickerDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    showPickerDialog = false
                    photoPickerLauncher.launch("image/*")
                }) {
                    Text("Photo Library")
                }
            },
            dismissButton = {
                TextButton(onClick = {
                    showPickerDialog = false
                    documentPickerLauncher.launch(arrayOf("image/jpeg", "image/png", "image/webp", "application/pdf"))
                }) {
                    Text("Files")
                }
            },
            title = { Text("Select Source") }
        )
    }
}

/**
 * Compose delegated vars cannot be passed by reference, so each reset arrives as a lambda. This
 * runs before each new pick, on remove, cancel and Try Again, and after a successful upload.
 */
private fun clearSelection(
    coordinator: KybCoordinator,
    clearData: () -> Unit,
    clearMime: () -> Unit,
    clearType: () -> Unit,
    clearImage: () -> Unit,
    clearError: () -> Unit
) {
    clearData()
    clearMime()
    clearType()
    clearImage()
    clearError()
    // The coordinator error is cleared too; otherwise displayError would fall back to it and keep
    // the footer in the Try Again state.
    coordinator.clearError()
}

private fun doUpload(
    activeGroup: String?,
    coordinator: KybCoordinator,
    scope: CoroutineScope,
    selectedFileData: ByteArray?,
    selectedMimeType: String?,
    setLocalUploadError: (String?) -> Unit,
    context: Context,
    setCompletedGroups: (Set<String>) -> Unit,
    completedGroupsValue: () -> Set<String>,
    clearSelectionFn: () -> Unit
) {
    // Either value being null returns silently, with no upload and no error. Both are assigned
    // together by the pickers, so a shown Confirm button normally has both.
    val data = selectedFileData ?: return
    val mimeType = selectedMimeType ?: return

    // Both errors are cleared before launching so a stale error cannot reappear once loading ends.
    coordinator.clearError()
    setLocalUploadError(null)

    scope.launch {
        var tempFile: File? = null
        try {
            // The suffix comes from a substring match checked in order. For example, "image/png"
            // gives .png, while "image/jpeg" or any unmatched type gives .jpg.
            val suffix = when {
                mimeType.contains("pdf") -> ".pdf"
                mimeType.contains("png") -> ".png"
                mimeType.contains("webp") -> ".webp"
                else -> ".jpg"
            }
            // createTempFile inserts a unique random part between the prefix and the suffix, so
            // repeated uploads never overwrite each other in cacheDir.
            tempFile = File.createTempFile("kyb_doc_", suffix, context.cacheDir)
            tempFile.writeBytes(data)

            if (SdkLogger.isEnabled()) Log.i("DiditSDK", "[KybDocUpload] Uploading file: ${tempFile.name}, size=${tempFile.length()}, mime=$mimeType")

            // A single-file list is sent; the outcome comes back as a Result rather than a thrown
            // exception.
            val result = coordinator.uploadDocuments(listOf(tempFile))

            if (result.isSuccess) {
                val resp = result.getOrThrow()
                // Groups completed so far, read after the upload has finished
                val newCompleted = completedGroupsValue().toMutableSet()
                // When the response lists groups, every group with approved above zero is added;
                // this can include groups other than the active one, and can leave the active one
                // out. For example, {a: 1, b: 0} adds only a. Only when the map is null is the
                // active group assumed done.
                if (resp.documentGroups != null) {
                    resp.documentGroups.forEach { (group, status) ->
                        if (status.approved > 0) newCompleted.add(group)
                    }
                } else if (activeGroup != null) {
                    newCompleted.add(activeGroup)
                }
                // The new set is stored before the selection is cleared, so the next active group
                // becomes current with an empty card.
                setCompletedGroups(newCompleted)
                clearSelectionFn()
            }

            // On a failed Result the selection is kept and the error message, or the fallback
            // string, becomes the local error, which shows Try Again.
            result.exceptionOrNull()?.let { e ->
                setLocalUploadError(e.message ?: context.getString(R.string.kyb_documents_upload_error))
            }

        } catch (e: Exception) {
            // Exceptions thrown while writing the temp file or calling the coordinator are handled
            // the same way as a failed Result.
            if (SdkLogger.isEnabled()) Log.e("DiditSDK", "[KybDocUpload] Upload failed: ${e.message}")
            setLocalUploadError(e.message ?: context.getString(R.string.kyb_documents_upload_error))
        } finally {
            // The temp file is removed after success, failure, exception or cancellation.
            tempFile?.delete()
        }
    }
}
