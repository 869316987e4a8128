/*
 * Lets a questionnaire user attach images or files to a question, up to `question.maxFiles`, and
 * lists what is already attached. A source sheet starts the camera, gallery or document picker,
 * and each URI it returns goes to `processFile`. That function reads the bytes off the main
 * thread, recompresses images to JPEG and probes PDFs with `PdfRenderer`. It then either appends a
 * `QuestionnaireFileInfo` through `onFilesChange` or hands the file back so a password dialog can
 * ask for a password before appending. The caller owns the list: this code only ever passes whole
 * new lists back through `onFilesChange`. `FileRow` renders each entry with a thumbnail or icon,
 * its name, its stored size and a delete button.
 */
package me.didit.sdk.features.questionnaire.components.inputs

import android.net.Uri

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider

import coil.compose.AsyncImage

import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.didit.sdk.R
import me.didit.sdk.features.document.components.FileTypeCategory
import me.didit.sdk.models.session.QuestionType
import me.didit.sdk.models.session.QuestionnaireFileInfo
import me.didit.sdk.models.session.QuestionnaireQuestion
import me.didit.sdk.ui.components.SdkAlertDialog
import me.didit.sdk.ui.components.SdkBottomSheet
import me.didit.sdk.ui.components.dashedBorder
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * The caller owns `files` and must feed each list sent to `onFilesChange` back in, or additions
 * and deletions will not show. Dialog, sheet and pending-file state use plain `remember`, so they
 * are lost if the activity is recreated. Only the camera URI is saveable.
 */
@Composable
internal fun QuestionnaireFileUpload(
    question: QuestionnaireQuestion,
    files: List<QuestionnaireFileInfo>,
    onFilesChange: (List<QuestionnaireFileInfo>) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var showSourceSheet by remember { mutableStateOf(false) }
    var showPasswordDialog by remember { mutableStateOf(false) }
    // These four pending values carry a file that needs a password from `processFile` to the
    // dialog's OK button. The OK button acts only while `pendingFileData` is non-null.
    var pendingFileUri by remember { mutableStateOf<Uri?>(null) }
    var pendingFileName by remember { mutableStateOf("") }
    var pendingFileMimeType by remember { mutableStateOf("") }
    var pendingFileData by remember { mutableStateOf<ByteArray?>(null) }
    var passwordText by remember { mutableStateOf("") }

    val maxFiles = question.maxFiles
    val isImageType = question.type == QuestionType.IMAGE
    // This is worked out from `files` on each composition. For example, with `maxFiles` 3 and
    // three files, the upload area and its hint are hidden. If `maxFiles` is 0 or less, they never
    // show.
    val canAddMore = files.size < maxFiles

    // Camera capture state, kept while the activity is recreated behind the camera app
    var cameraImageUri by rememberSaveable { mutableStateOf<Uri?>(null) }
    // Gives `processFile` a getter for the newest list instead of the list captured when the pick
    // began. Without it, the append at the end of processing would drop any change made while the
    // file was being read.
    val latestFiles by rememberUpdatedState(files)

    // Reads and compresses the file off the main thread, then appends it to the files list as it
    // is at that point. The callback fires only for files that need a password, and then stores
    // everything the dialog needs.
    val handleFileSelected: (Uri) -> Unit = { uri ->
        scope.launch {
            // `processFile` only calls this callback with `needsPw` set to true, so the branch
            // below runs whenever the callback fires. Ordinary files never reach it; they are
            // appended inside `processFile`.
            processFile(context, uri, { latestFiles }, maxFiles, onFilesChange) { needsPw, fileUri, name, mime, data ->
                if (needsPw) {
                    // The URI and the data are stored together. The OK button's `pendingFileUri!!`
                    // relies on that pairing.
                    pendingFileUri = fileUri
                    pendingFileName = name
                    pendingFileMimeType = mime
                    pendingFileData = data
                    showPasswordDialog = true
                }
            }
        }
    }

    // `TakePicture` writes into the URI given to `launch` and reports only success. The URI is
    // therefore read back from `cameraImageUri`, which is saveable so it survives recreation while
    // the camera app is open.
    val cameraLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.TakePicture()
    ) { success ->
        if (success) {
            cameraImageUri?.let { uri ->
                handleFileSelected(uri)
            }
        }
    }

    // `GetContent` returns null when the user backs out, and the `let` then adds nothing.
    val galleryLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri ->
        uri?.let { handleFileSelected(it) }
    }

    // `OpenDocument` takes an array of MIME types; the document option below chooses that array.
    val documentLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri ->
        uri?.let { handleFileSelected(it) }
    }

    // Each row deletes by the entry's random UUID, so removing one file never removes another file
    // with the same name.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
    ) {
        // File list
        files.forEach { fileInfo ->
            FileRow(
                fileInfo = fileInfo,
                onDelete = { onFilesChange(files.filter { it.id != fileInfo.id }) },
            )
        }

        // Upload area
        if (canAddMore) {
            val dashedColor = ThemeManager.pillText.copy(alpha = 0.3f)
            val cornerRadius = DiditDimensions.radiusMedium

            // `clip` comes before `clickable` so the press ripple stays inside the rounded shape.
            // The dashed border is drawn on top of it.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(cornerRadius))
                    .clickable(onClick = { showSourceSheet = true })
                    .dashedBorder(
                        color = dashedColor,
                        cornerRadius = cornerRadius,
                    ),
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(DiditDimensions.spacingMD),
                    horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Upload icon pill
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .background(ThemeManager.surface2)
                            .padding(12.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.ic_document_upload),
                            contentDescription = null,
                            modifier = Modifier.size(36.dp),
                            tint = ThemeManager.pillText,
                        )
                    }

                    Column {
                        // Only the wording changes with the question type; the tap always opens
                        // the same source sheet.
                        Text(
                            text = stringResource(
                                if (isImageType) R.string.questionnaire_file_add_image
                                else R.string.questionnaire_file_add_file
                            ),
                            style = DiditTypography.body,
                            color = ThemeManager.primary,
                        )
                        Text(
                            text = stringResource(R.string.questionnaire_file_upload_subtitle),
                            style = DiditTypography.caption,
                            color = ThemeManager.pillText.copy(alpha = 0.7f),
                        )
                    }
                }
            }

            // This hint about allowed types is shown only while more files can be added.
            Text(
                text = stringResource(
                    if (isImageType) R.string.questionnaire_file_allowed_image
                    else R.string.questionnaire_file_allowed_all
                ),
                style = DiditTypography.smallCaption,
                color = ThemeManager.surface1,
            )
        }
    }

    // Source sheet
    if (showSourceSheet) {
        SdkBottomSheet(
            onDismiss = { showSourceSheet = false },
            containerColor = ThemeManager.background,
            heightFraction = 0.4f,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(DiditDimensions.spacingLG),
            ) {
                Text(
                    text = stringResource(R.string.questionnaire_file_select_source),
                    style = DiditTypography.headline,
                    color = ThemeManager.onBackground,
                    modifier = Modifier.padding(bottom = DiditDimensions.spacingMD),
                )

                // Camera and gallery are offered only for image questions. The document option
                // below is always present.
                if (isImageType) {
                    // Camera option
                    Text(
                        text = stringResource(R.string.questionnaire_file_upload_camera),
                        style = DiditTypography.body,
                        color = ThemeManager.onBackground,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // The sheet is closed first. The URI is then stored before
                                // `launch`, so the result callback can find where the photo was
                                // written.
                                showSourceSheet = false
                                // Only a URI is produced here. The camera app creates and fills
                                // the file in the cache directory.
                                val uri = createTempImageUri(context)
                                cameraImageUri = uri
                                cameraLauncher.launch(uri)
                            }
                            .padding(vertical = DiditDimensions.spacingMD),
                    )

                    // Gallery option
                    Text(
                        text = stringResource(R.string.questionnaire_file_upload_gallery),
                        style = DiditTypography.body,
                        color = ThemeManager.onBackground,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                showSourceSheet = false
                                galleryLauncher.launch("image/*")
                            }
                            .padding(vertical = DiditDimensions.spacingMD),
                    )
                }

                // Document option (images + PDFs)
                Text(
                    text = stringResource(R.string.questionnaire_file_upload_document),
                    style = DiditTypography.body,
                    color = ThemeManager.onBackground,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            showSourceSheet = false
                            // Image questions limit the picker to images, while other questions
                            // also allow PDFs.
                            val mimeTypes = if (isImageType) {
                                arrayOf("image/*")
                            } else {
                                arrayOf("image/*", "application/pdf")
                            }
                            documentLauncher.launch(mimeTypes)
                        }
                        .padding(vertical = DiditDimensions.spacingMD),
                )

                Spacer(modifier = Modifier.height(DiditDimensions.spacingLG))
            }
        }
    }

    // Password dialog
    if (showPasswordDialog) {
        // Dismissing clears only the typed password. The pending file fields stay until OK clears
        // them or the next file that needs a password overwrites them.
        SdkAlertDialog(
            onDismissRequest = { showPasswordDialog = false; passwordText = "" },
            title = {
                Text("Password required")
            },
            text = {
                Column {
                    Text(
                        text = stringResource(R.string.questionnaire_file_password_message),
                    )
                    Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))
                    OutlinedTextField(
                        value = passwordText,
                        onValueChange = { passwordText = it },
                        textStyle = DiditTypography.body.copy(color = ThemeManager.pillText),
                        placeholder = { Text("Password") },
                        singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(
                            cursorColor = ThemeManager.pillText,
                            focusedBorderColor = ThemeManager.surface2,
                            unfocusedBorderColor = ThemeManager.surface2,
                            focusedContainerColor = ThemeManager.surface2,
                            unfocusedContainerColor = ThemeManager.surface2,
                        ),
                        shape = RoundedCornerShape(ThemeManager.radiusButton),
                    )
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        if (passwordText.isNotEmpty() && pendingFileData != null) {
                            // The password is stored with the file, and the bytes and MIME type
                            // are kept as `processFile` passed them. This path appends to `files`
                            // and relies on the hidden upload area to respect `maxFiles`.
                            val fileInfo = QuestionnaireFileInfo(
                                id = UUID.randomUUID().toString(),
                                fileUri = pendingFileUri!!,
                                fileName = pendingFileName,
                                mimeType = pendingFileMimeType,
                                data = pendingFileData!!,
                                password = passwordText,
                            )
                            onFilesChange(files + fileInfo)
                            showPasswordDialog = false
                            passwordText = ""
                            pendingFileUri = null
                            // Clearing `pendingFileData` makes a second tap on OK do nothing until
                            // another file needs a password.
                            pendingFileData = null
                        }
                    },
                ) {
                    Text("OK")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        showPasswordDialog = false
                        passwordText = ""
                    },
                ) {
                    Text("Cancel")
                }
            },
        )
    }
}

/**
 * Draws one attached file and forwards the delete tap; it holds no state of its own.
 */
@Composable
private fun FileRow(
    fileInfo: QuestionnaireFileInfo,
    onDelete: () -> Unit,
) {
    // This category decides between a thumbnail and a static icon for the entry.
    val fileType = FileTypeCategory.from(fileInfo.mimeType, fileInfo.fileName)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(DiditDimensions.radiusMedium))
            .dashedBorder(
                color = ThemeManager.pillText.copy(alpha = 0.3f),
                cornerRadius = DiditDimensions.radiusMedium,
            )
            .padding(horizontal = DiditDimensions.spacingMD, vertical = DiditDimensions.spacingMD),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // File icon / thumbnail
        Box(
            modifier = Modifier
                .size(60.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(ThemeManager.surface2.copy(alpha = 0.7f)),
            contentAlignment = Alignment.Center,
        ) {
            if (fileType == FileTypeCategory.IMAGE) {
                // The thumbnail is loaded from the original URI, not from the compressed bytes
                // held in `data`.
                AsyncImage(
                    model = fileInfo.fileUri,
                    contentDescription = null,
                    modifier = Modifier
                        .size(60.dp)
                        .clip(RoundedCornerShape(8.dp)),
                    contentScale = ContentScale.Crop,
                )
            } else {
                // `Color.Unspecified` keeps the drawable's own colours instead of tinting it.
                Icon(
                    painter = painterResource(fileType.iconResId),
                    contentDescription = null,
                    modifier = Modifier.size(42.dp),
                    tint = Color.Unspecified,
                )
            }
        }

        Spacer(modifier = Modifier.width(DiditDimensions.spacingMD))

        // File info
        Column(
            modifier = Modifier.weight(1f),
        ) {
            Text(
                text = fileInfo.fileName,
                style = DiditTypography.caption,
                color = ThemeManager.primary,
                maxLines = 1,
            )
            // The size shown is the length of the stored bytes. For an image, that is its size
            // after compression.
            Text(
                text = formatFileSize(fileInfo.data.size.toLong()),
                style = DiditTypography.smallCaption,
                color = ThemeManager.secondary,
            )
        }

        Spacer(modifier = Modifier.width(DiditDimensions.spacingSM))

        // Delete button (32dp touch target)
        IconButton(
            onClick = onDelete,
            modifier = Modifier.size(32.dp),
        ) {
            Text(
                text = "\u2715",
                style = DiditTypography.body.copy(fontWeight = FontWeight.Bold),
            )
        }
    }
}

// ------------------------------------------------------------------
// Helpers
// ------------------------------------------------------------------

private fun compressImage(data: ByteArray, targetKB: Int = 300, maxDim: Int = 1920): ByteArray {
    // 1. Decode bounds to compute sample size for efficient memory usage
    val options = android.graphics.BitmapFactory.Options()
    // With this flag set, `decodeByteArray` fills in only `outWidth` and `outHeight` and allocates
    // no pixels.
    options.inJustDecodeBounds = true
    android.graphics.BitmapFactory.decodeByteArray(data, 0, data.size, options)
    // Example: for 4000x3000 with `maxDim` 1920 the ratios are 2.08 and 1.56, so this gives 2.08.
    // If the bounds decode fails, the widths are negative, the ratios drop below 1, and the result
    // is 1.
    val sampleSize = maxOf(options.outWidth.toFloat() / maxDim, options.outHeight.toFloat() / maxDim, 1f)

    // 2. Decode at reduced size
    val decodeOptions = android.graphics.BitmapFactory.Options().apply {
        // `BitmapFactory` uses a power of two no larger than this value. With 2.08 truncated to 2,
        // a 4000x3000 image decodes at 2000x1500.
        inSampleSize = sampleSize.toInt().coerceAtLeast(1)
    }
    // If the bytes cannot be decoded as a bitmap, they are returned unchanged.
    val bitmap = android.graphics.BitmapFactory.decodeByteArray(data, 0, data.size, decodeOptions) ?: return data

    // 3. Scale to fit within maxDim
    val scaled = if (bitmap.width <= maxDim && bitmap.height <= maxDim) {
        bitmap
    } else {
        // The smaller ratio keeps the aspect ratio. For 2000x1500, `min(0.96, 1.28)` is 0.96,
        // which gives 1920x1440.
        val scale = minOf(maxDim.toFloat() / bitmap.width, maxDim.toFloat() / bitmap.height)
        val newW = (bitmap.width * scale).toInt()
        val newH = (bitmap.height * scale).toInt()
        android.graphics.Bitmap.createScaledBitmap(bitmap, newW, newH, true)
    }

    // 4. Compress to JPEG with quality adjusted for target size
    val targetBytes = targetKB * 1024
    // Quality steps through 85, 75 and so on down to 15, at most eight attempts. The loop stops at
    // the first result within 307200 bytes. Otherwise the quality-15 output is returned even if it
    // is still larger.
    var quality = 85
    var result: ByteArray
    do {
        val stream = java.io.ByteArrayOutputStream()
        scaled.compress(android.graphics.Bitmap.CompressFormat.JPEG, quality, stream)
        result = stream.toByteArray()
        quality -= 10
    } while (result.size > targetBytes && quality > 10)

    // `scaled` is a separate bitmap only when scaling made one. Both are recycled only after the
    // JPEG bytes are taken.
    if (scaled != bitmap) scaled.recycle()
    bitmap.recycle()
    return result
}

/**
 * The timestamp makes each capture a new file name. The authority must match a `FileProvider`
 * declared under `packageName` + ".fileprovider" that exposes the cache directory, or
 * `getUriForFile` throws.
 */
private fun createTempImageUri(context: android.content.Context): Uri {
    val tempFile = java.io.File(context.cacheDir, "camera_${System.currentTimeMillis()}.jpg")
    return FileProvider.getUriForFile(
        context, "${context.packageName}.fileprovider", tempFile,
    )
}

/**
 * Whole kilobytes are found by integer division, so 1536 bytes shows "1 KB". 2621440 bytes shows
 * "2.5 MB", with the decimal separator taken from the default locale.
 */
private fun formatFileSize(bytes: Long): String {
    return when {
        bytes < 1024 -> "$bytes B"
        bytes < 1024 * 1024 -> "${bytes / 1024} KB"
        else -> String.format("%.1f MB", bytes / (1024.0 * 1024.0))
    }
}

/**
 * Falls back to "file" when the query returns no cursor, no rows, no display-name column or a null
 * name. `use` closes the cursor even on the early return.
 */
private fun getFileName(context: android.content.Context, uri: Uri): String {
    context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
        val nameIndex = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)
        if (cursor.moveToFirst() && nameIndex >= 0) {
            return cursor.getString(nameIndex) ?: "file"
        }
    }
    return "file"
}

/**
 * `scope.launch` starts this on the composition's dispatcher. The MIME lookup, the name query and
 * the PDF probe run there, and only the read and the compression are moved to other dispatchers.
 */
private suspend fun processFile(
    context: android.content.Context,
    uri: Uri,
    currentFiles: () -> List<QuestionnaireFileInfo>,
    maxFiles: Int,
    onFilesChange: (List<QuestionnaireFileInfo>) -> Unit,
    onPasswordNeeded: (Boolean, Uri, String, String, ByteArray) -> Unit,
) {
    try {
        // Unknown types become "application/octet-stream", which is neither compressed nor probed
        // as a PDF.
        val mimeType = context.contentResolver.getType(uri) ?: "application/octet-stream"
        val fileName = getFileName(context, uri)

        // The whole file is read into memory. A null stream ends processing without adding
        // anything.
        val data = withContext(Dispatchers.IO) {
            context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
        } ?: return

        // Compress images to ~300KB, max 1920px
        val finalData = if (mimeType.startsWith("image/")) {
            // Compression is CPU work, so it runs on `Dispatchers.Default` rather than IO.
            withContext(Dispatchers.Default) { compressImage(data) }
        } else data

        // Check if PDF is password protected
        val needsPassword = if (mimeType == "application/pdf") {
            try {
                // A null descriptor skips the probe, and the PDF counts as not needing a password.
                val descriptor = context.contentResolver.openFileDescriptor(uri, "r")
                descriptor?.use {
                    // The renderer is opened only to see whether its constructor throws; it is
                    // closed at once.
                    android.graphics.pdf.PdfRenderer(it).close()
                }
                false
            } catch (e: Exception) {
                // Any failure, a damaged PDF included, sends the file to the password dialog.
                true // Can't open PDF → likely password protected
            }
        } else false

        if (needsPassword) {
            // The bytes go out exactly as read, since PDFs are never compressed. The file is not
            // added here; the dialog's OK button adds it.
            onPasswordNeeded(true, uri, fileName, mimeType, finalData)
            return
        }

        // The limit is checked against the newest list when processing ends, so a file finishing
        // after the limit is reached is dropped.
        if (currentFiles().size < maxFiles) {
            val newFile = QuestionnaireFileInfo(
                id = UUID.randomUUID().toString(),
                fileUri = uri,
                fileName = fileName,
                mimeType = if (mimeType.startsWith("image/")) "image/jpeg" else mimeType,
                data = finalData,
            )
            // The list is read again so the appended list includes any change made during the
            // check above.
            onFilesChange(currentFiles() + newFile)
        }
    } catch (e: Exception) {
        // Unreadable or inaccessible file: ignore it
    }
}
