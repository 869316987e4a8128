/*
 * Renders a document picker card that switches between an empty input state and a preview of the
 * chosen file, with the allowed-types line always shown below it. DocumentUploadCard picks the
 * mode from the selected image and file category. The three private cards share one frame: full
 * width, a dashed rounded border, clipped corners and inner padding. Only the input card is
 * tappable and calls onTap. The preview cards offer onRemove through a button that disappears
 * while an upload is in progress, and during an upload their thumbnail and texts are dimmed.
 */
package me.didit.sdk.features.document.components

import android.graphics.Bitmap

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import me.didit.sdk.R
import me.didit.sdk.ui.components.dashedBorder
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Document Upload Card.
 *
 * Shows:
 * - Input mode: dashed border, upload icon, title + hint
 * - Preview mode: dashed border with thumbnail or category icon, loaded indicator + remove button
 */
@Composable
internal fun DocumentUploadCard(
    titleText: String,
    subtitleText: String,
    allowedTypesText: String,
    selectedImage: Bitmap?,
    selectedFileType: FileTypeCategory?,
    isUploading: Boolean,
    onTap: () -> Unit,
    onRemove: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A preview appears when there is an image or when the file category asks for an icon. With no
    // image and a category whose shouldShowIcon is false, the card falls back to the input mode.
    val showPreview = selectedImage != null || selectedFileType?.shouldShowIcon == true

    Column(modifier = modifier) {
        if (showPreview) {
            // Preview card
            if (selectedFileType != null && selectedFileType.shouldShowIcon) {
                // The icon takes precedence over the image: a category with shouldShowIcon true
                // shows PreviewCardWithIcon even when a bitmap is also supplied.
                PreviewCardWithIcon(
                    titleText = titleText,
                    fileType = selectedFileType,
                    isUploading = isUploading,
                    onRemove = onRemove,
                )
            } else if (selectedImage != null) {
                // Reached with an image and either a null category or a category whose
                // shouldShowIcon is false.
                PreviewCard(
                    titleText = titleText,
                    image = selectedImage,
                    isUploading = isUploading,
                    onRemove = onRemove,
                )
            }
        } else {
            // Input card with dashed border
            InputCard(
                titleText = titleText,
                subtitleText = subtitleText,
                onTap = onTap,
            )
        }

        // Allowed types
        Text(
            text = allowedTypesText,
            style = DiditTypography.smallCaption,
            color = ThemeManager.secondary,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth().padding(top = DiditDimensions.spacingSM),
        )
    }
}

/**
 * Input mode card:
 * - Dashed border
 * - Upload icon in a subtle background
 * - Title + helper text
 */
@Composable
private fun InputCard(
    titleText: String,
    subtitleText: String,
    onTap: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // dashedBorder is applied before clip in the chain, and clickable comes after clip, so the
    // press ripple stays inside the rounded shape. The padding follows clickable, so the whole
    // card, including its inner margin, responds to taps.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .dashedBorder(
                color = ThemeManager.pillText.copy(alpha = 0.3f),
                cornerRadius = ThemeManager.radiusButton,
            )
            .clip(RoundedCornerShape(ThemeManager.radiusButton))
            .clickable { onTap() }
            .padding(DiditDimensions.spacingMD),
    ) {
        // The icon box and the text sit side by side. The text column has no weight, so it takes
        // only the width its text needs.
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Upload icon in a rounded background
            Box(
                modifier = Modifier
                    .size(52.dp)
                    .clip(RoundedCornerShape(ThemeManager.radiusButton))
                    .background(ThemeManager.surface2),
                contentAlignment = Alignment.Center,
            ) {
                // The icon is decorative; the title and subtitle beside it carry the meaning.
                Icon(
                    painter = painterResource(R.drawable.ic_document_upload),
                    contentDescription = null,
                    tint = ThemeManager.pillText,
                    modifier = Modifier.size(28.dp),
                )
            }

            Spacer(modifier = Modifier.width(DiditDimensions.spacingMD))

            // Text content
            Column {
                Text(
                    text = titleText,
                    style = DiditTypography.body,
                    color = ThemeManager.primary,
                )
                // The subtitle uses the pill text color at 70 percent opacity so it sits visually
                // below the title.
                Text(
                    text = subtitleText,
                    style = DiditTypography.caption,
                    color = ThemeManager.pillText.copy(alpha = 0.7f),
                )
            }
        }
    }
}

/**
 * Preview card with image thumbnail.
 */
@Composable
private fun PreviewCard(
    titleText: String,
    image: Bitmap,
    isUploading: Boolean,
    onRemove: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // While an upload is in progress, the thumbnail and both texts drop to 60 percent opacity;
    // otherwise they are fully opaque.
    val alpha = if (isUploading) 0.6f else 1f

    Box(
        modifier = modifier
            .fillMaxWidth()
            .dashedBorder(
                color = ThemeManager.pillText.copy(alpha = 0.3f),
                cornerRadius = ThemeManager.radiusButton,
            )
            .clip(RoundedCornerShape(ThemeManager.radiusButton))
            .padding(DiditDimensions.spacingMD),
    ) {
        // ContentScale.Crop fills the 60 dp square from the bitmap instead of letterboxing it. The
        // text column takes the remaining weight, so a long title is cut at one line instead of
        // pushing the remove button out of the row.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Thumbnail
            Image(
                bitmap = image.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier
                    .size(60.dp)
                    .clip(RoundedCornerShape(8.dp)),
                contentScale = ContentScale.Crop,
                alpha = alpha,
            )

            Spacer(modifier = Modifier.width(DiditDimensions.spacingMD))

            // Text
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = titleText,
                    style = DiditTypography.body,
                    color = ThemeManager.primary.copy(alpha = alpha),
                    maxLines = 1,
                )
                Text(
                    text = stringResource(R.string.document_loaded),
                    style = DiditTypography.caption,
                    color = ThemeManager.secondary.copy(alpha = alpha),
                )
            }

            // Remove button
            if (!isUploading) {
                // The remove button is left out of composition during an upload, so removal cannot
                // be triggered until isUploading turns false.
                IconButton(
                    onClick = onRemove,
                ) {
                    // The icon is only 16 dp, but it sits in an IconButton, which keeps a larger
                    // touch target around it.
                    Icon(
                        Icons.Default.Cancel,
                        contentDescription = stringResource(R.string.document_remove),
                        tint = ThemeManager.pillText,
                        modifier = Modifier.size(16.dp),
                    )
                }
            }
        }
    }
}

/**
 * Preview card with category icon.
 */
@Composable
private fun PreviewCardWithIcon(
    titleText: String,
    fileType: FileTypeCategory,
    isUploading: Boolean,
    onRemove: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // This card uses the same dimming and layout as the image preview; only the thumbnail differs.
    val alpha = if (isUploading) 0.6f else 1f

    Box(
        modifier = modifier
            .fillMaxWidth()
            .dashedBorder(
                color = ThemeManager.pillText.copy(alpha = 0.3f),
                cornerRadius = ThemeManager.radiusButton,
            )
            .clip(RoundedCornerShape(ThemeManager.radiusButton))
            .padding(DiditDimensions.spacingMD),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Icon thumbnail
            Box(
                modifier = Modifier
                    .size(60.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(ThemeManager.surface2.copy(alpha = 0.7f)),
                contentAlignment = Alignment.Center,
            ) {
                // Color.Unspecified turns off tinting, so the category drawable keeps its own
                // colors.
                Icon(
                    painter = painterResource(fileType.iconResId),
                    contentDescription = null,
                    tint = Color.Unspecified,
                    modifier = Modifier.size(42.dp),
                )
            }

            Spacer(modifier = Modifier.width(DiditDimensions.spacingMD))

            // Text
            Column(modifier = Modifier.weight(1f)) {
                // The title is held to one line so that long names do not grow the row.
                Text(
                    text = titleText,
                    style = DiditTypography.body,
                    color = ThemeManager.primary.copy(alpha = alpha),
                    maxLines = 1,
                )
                Text(
                    text = stringResource(R.string.document_loaded),
                    style = DiditTypography.caption,
                    color = ThemeManager.secondary.copy(alpha = alpha),
                )
            }

            // Remove button
            if (!isUploading) {
                // As in the image preview, the remove button is hidden while an upload is in
                // progress.
                IconButton(
                    onClick = onRemove,
                ) {
                    Icon(
                        Icons.Default.Cancel,
                        contentDescription = stringResource(R.string.document_remove),
                        tint = ThemeManager.pillText,
                        modifier = Modifier.size(16.dp),
                    )
                }
            }
        }
    }
}
