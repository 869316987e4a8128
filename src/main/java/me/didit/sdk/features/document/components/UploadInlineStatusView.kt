/*
 * Shows a one-line inline status for a document upload, chosen by the case of an
 * UploadStatusState. While uploading or processing, it draws a centered pill with caller-supplied
 * text and a spinner. For either error case, it draws a full-width red-tinted row carrying that
 * state's own message. Any other state renders nothing, so a caller can place this view
 * unconditionally and let the state decide what appears. The caller's modifier is passed only to
 * whichever pill gets drawn.
 */
package me.didit.sdk.features.document.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import me.didit.sdk.R
import me.didit.sdk.features.document.upload.UploadStatusState
import me.didit.sdk.ui.theme.DiditColors
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

@Composable
fun UploadInlineStatusView(
    uploadStatus: UploadStatusState,
    processingText: String,
    modifier: Modifier = Modifier
) {
    // Uploading and Processing share one pill, and processingText is shown for both, so the user
    // sees no difference between the two phases.
    when (uploadStatus) {
        is UploadStatusState.Uploading,
        is UploadStatusState.Processing -> {
            ProcessingPill(
                text = processingText,
                modifier = modifier
            )
        }
        is UploadStatusState.Error -> {
            ErrorPill(
                message = uploadStatus.message,
                modifier = modifier
            )
        }
        is UploadStatusState.DocumentNotAllowedError -> {
            // DocumentNotAllowedError gets the same pill as a generic Error. Only the text
            // differs, because each state supplies its own message.
            ErrorPill(
                message = uploadStatus.message,
                modifier = modifier
            )
        }
        else -> {
            // Nothing to show for the other states
        }
    }
}

/**
 * The outer row fills the width and centers an inner row, so the pill's background and border wrap
 * only the text and spinner rather than stretching edge to edge.
 */
@Composable
private fun ProcessingPill(
    text: String,
    modifier: Modifier
) {
    val shape = RoundedCornerShape(ThemeManager.radiusButton)
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM),
            modifier = Modifier
                .background(ThemeManager.background, shape)
                .border(1.dp, ThemeManager.surface2, shape)
                .padding(horizontal = DiditDimensions.spacingLG, vertical = DiditDimensions.spacingSM)
        ) {
            // maxLines = 1 keeps the pill on one line. Longer text is cut off rather than making
            // the pill taller.
            Text(
                text = text,
                style = DiditTypography.body,
                color = ThemeManager.primary,
                maxLines = 1
            )

            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = ThemeManager.button1,
                strokeWidth = 2.dp
            )
        }
    }
}

/**
 * Unlike the processing pill, this row fills the full width. Its background uses the error color
 * at 20% alpha, while the icon and text use the full error color.
 */
@Composable
private fun ErrorPill(
    message: String,
    modifier: Modifier
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM),
        modifier = modifier
            .fillMaxWidth()
            .background(DiditColors.error.copy(alpha = 0.2f), RoundedCornerShape(DiditDimensions.radiusSmall))
            .padding(DiditDimensions.spacingMD)
    ) {
        // The null contentDescription marks the icon as decorative, since the message text next to
        // it already states the error.
        Icon(
            painter = painterResource(R.drawable.ic_close_circle_fill),
            contentDescription = null,
            tint = DiditColors.error,
            modifier = Modifier
                .size(20.dp)

        )

        // Weight 1f gives the message all the width left after the icon, so long messages wrap
        // onto several lines instead of being cut off.
        Text(
            text = message,
            style = DiditTypography.body.copy(
                fontWeight = FontWeight.Medium
            ),
            color = DiditColors.error,
            modifier = Modifier.weight(1f)
        )
    }
}
