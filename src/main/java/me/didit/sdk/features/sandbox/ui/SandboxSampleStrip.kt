/*
 * Draws a row of tappable sample document images, and only in sandbox sessions. Each public entry
 * point reads DiditSdk.sessionStepData and draws nothing when it is null or not a sandbox session.
 * SandboxDocumentSampleStrip asks SandboxSampleDocuments for the samples that match the session's
 * allowed and expected documents and the chosen country, type and side. SandboxSingleSampleStrip
 * shows one image that the caller supplies. Both pass their cards to SandboxSampleSection, which
 * lays them out as equal-weight slots under an upper-cased heading.
 */
package me.didit.sdk.features.sandbox.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.didit.sdk.DiditSdk
import me.didit.sdk.R
import me.didit.sdk.features.sandbox.SandboxSampleDocument
import me.didit.sdk.features.sandbox.SandboxSampleDocuments
import me.didit.sdk.models.DocumentType
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Width-to-height ratio for each sample image, so a card 120dp wide shows an image 90dp tall.
 */
private const val SandboxSampleAspectRatio = 4f / 3f
/**
 * Number of equal-width slots in the row. For example, two samples fill two slots and one spacer
 * takes the third.
 */
private const val SandboxSampleSlots = 3

@Composable
internal fun SandboxDocumentSampleStrip(
    selectedCountryCode: String,
    selectedDocumentType: DocumentType,
    isBackSide: Boolean,
    enabled: Boolean,
    onSampleSelected: (SandboxSampleDocument) -> Unit,
    modifier: Modifier = Modifier,
) {
    val sessionStepData = DiditSdk.sessionStepData ?: return
    if (!sessionStepData.isSandbox) return

    val samples =
        SandboxSampleDocuments.availableSamples(
            sessionStepData.documentsAllowed,
            sessionStepData.expectedDocumentTypes,
            selectedCountryCode,
            selectedDocumentType,
            isBackSide,
        )
    // The heading is skipped too when no sample matches the current selection.
    if (samples.isEmpty()) return

    SandboxSampleSection(
        modifier = modifier,
        content = {
            samples.forEach { sample ->
                val imageRes =
                    if (isBackSide) {
                        // On the back side, a sample with no backRes falls back to its front
                        // image.
                        sample.backRes ?: sample.frontRes
                    } else {
                        sample.frontRes
                    }
                // The localized document type name is used both as the caption and as the image
                // content description.
                val label = stringResource(sample.documentType.stringResId)
                SandboxSampleCard(
                    imageRes = imageRes,
                    label = label,
                    enabled = enabled,
                    onClick = { onSampleSelected(sample) },
                    modifier = Modifier.weight(1f),
                )
            }
            // Fill the unused slots so the cards keep the same width.
            repeat(SandboxSampleSlots - samples.size) {
                // With one sample this adds two spacers. With more than three samples the count is
                // negative, so repeat runs zero times and the cards share the row width.
                Spacer(modifier = Modifier.weight(1f))
            }
        },
    )
}

@Composable
private fun SandboxSampleCard(
    imageRes: Int,
    label: String,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // When disabled, taps are ignored and the whole card is drawn at 60 percent opacity.
    Column(
        modifier =
            modifier
                .clickable(enabled = enabled, onClick = onClick)
                .alpha(if (enabled) 1f else 0.6f),
        verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingXXS),
    ) {
        // Crop scales the image to fill the rounded 4:3 frame and trims what overflows. The
        // surface2 background shows behind any transparent parts.
        androidx.compose.foundation.Image(
            painter = painterResource(imageRes),
            contentDescription = label,
            modifier =
                Modifier
                    .fillMaxWidth()
                    .aspectRatio(SandboxSampleAspectRatio)
                    .clip(RoundedCornerShape(8.dp))
                    .background(ThemeManager.surface2),
            contentScale = ContentScale.Crop,
        )
        // The caption is kept to one line and ends with an ellipsis when the label is too long.
        Text(
            text = label,
            color = ThemeManager.secondary,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style =
                DiditTypography.smallCaption.copy(
                    fontSize = 14.sp,
                ),
        )
    }
}

@Composable
private fun SandboxSampleSection(
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    // The content lambda runs in the Row's RowScope, which lets callers give each card and spacer
    // Modifier.weight.
    Column(
        modifier = modifier.fillMaxWidth(),
    ) {
        Text(
            text = stringResource(R.string.sandbox_sample_document_title).uppercase(),
            color = ThemeManager.surface1,
            style = DiditTypography.smallCaption,
        )
        Spacer(modifier = Modifier.height(DiditDimensions.spacingXS))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM),
            content = content,
        )
    }
}

/**
 * Uses the same sandbox gate as the document strip, but shows a fixed image and label chosen by
 * the caller instead of a looked-up list.
 */
@Composable
internal fun SandboxSingleSampleStrip(
    imageRes: Int,
    labelResId: Int,
    enabled: Boolean,
    onSampleSelected: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val sessionStepData = DiditSdk.sessionStepData ?: return
    if (!sessionStepData.isSandbox) return

    SandboxSampleSection(
        modifier = modifier,
        content = {
            SandboxSampleCard(
                imageRes = imageRes,
                label = stringResource(labelResId),
                enabled = enabled,
                onClick = onSampleSelected,
                modifier = Modifier.weight(1f),
            )
            repeat(2) {
                // Two spacers keep the single card at one third of the row, the same width as a
                // card in the three-slot document strip.
                Spacer(modifier = Modifier.weight(1f))
            }
        },
    )
}
