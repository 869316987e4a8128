/*
 * Builds the Compose screen shown between verification features. The instance number becomes an
 * ordinal word, and the current session step becomes a feature-type string. Both feed a localized
 * title, a description, an info row and an optional muted looping video clip. A fixed bottom block
 * holds a security note and the continue button. The screen keeps no state beyond remembered
 * values and the scroll position; it reports back to the caller only through onClose and
 * onContinue.
 */
package me.didit.sdk.ui.screens

import android.net.Uri
import android.widget.VideoView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import me.didit.sdk.R
import me.didit.sdk.core.state.FeatureTrackingState
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.ui.components.ButtonSeparator
import me.didit.sdk.ui.components.FeatureStepsHeader
import me.didit.sdk.ui.components.PoweredByView
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.components.ScreenContainer
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Feature Transition Screen
 *
 * Shown between features. Layout:
 * 1. FeatureStepsHeader
 * 2. Title: "{Ordinal} {Feature}" in primary text, description in secondary text
 * 3. TransitionVideoPreview: autoplay muted looping video, 16:9, rounded corners
 * 4. Explanation row: [info icon] explanation text
 * 5. BottomSection: ButtonSeparator + security note + "Continue" PrimaryButton + PoweredByView
 *
 * All text supports i18n via string resources.
 */
@Composable
fun FeatureTransitionScreen(
    featureStep: SessionCurrentStep,
    instanceNumber: Int,
    currentFeatureIndex: Int,
    totalFeatures: Int,
    onClose: (() -> Unit)? = null,
    onContinue: () -> Unit
) {
    // Remembered with featureStep as the key, so getFeatureType runs again only when a step that
    // is not equal to the previous one arrives. Every child below branches on the string it
    // returns.
    val featureType = remember(featureStep) {
        FeatureTrackingState.getFeatureType(featureStep)
    }

    // Not remembered, so it is recomputed on each recomposition; it has to run inside composition
    // because it reads string resources.
    val ordinalText = getOrdinalText(instanceNumber)

    // The header gets currentFeatureIndex + 1 because the index is zero-based. For example, index
    // 0 of 3 features shows as step 1 of 3. The scrollable content column takes weight(1f), which
    // keeps the bottom section pinned below it.
    ScreenContainer {
        // 1. FeatureStepsHeader
        FeatureStepsHeader(
            currentStep = currentFeatureIndex + 1,
            totalSteps = totalFeatures,
            onClose = onClose
        )

        // Content area (scrollable)
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = DiditDimensions.spacingLG)
                .padding(top = DiditDimensions.spacingMD),
            verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingLG),
            horizontalAlignment = Alignment.Start
        ) {
            // 2. Title + subtitle
            TitleSection(ordinalText, featureType)

            // 3. Transition video preview
            TransitionVideoPreview(featureType = featureType)

            // 4. Information row
            ExplanationSection(featureType = featureType)
        }

        // 5. Bottom section (ButtonSeparator + Continue + PoweredBy)
        BottomSection(onContinue = onContinue)
    }
}

/**
 * Title section: "{Ordinal} {Feature}" in primary, subtitle in secondary.
 */
@Composable
private fun TitleSection(ordinalText: String, featureType: String) {
    // Resolved once here and reused in both the title and description format strings, so the two
    // always name the same feature.
    val featureDisplayName = getFeatureDisplayName(featureType)

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM),
        horizontalAlignment = Alignment.Start
    ) {
        // Main title: "{Ordinal} {Feature}"
        val title = stringResource(
            R.string.feature_transition_title,
            ordinalText,
            featureDisplayName
        )
        Text(
            text = title,
            style = DiditTypography.title,
            color = ThemeManager.primary
        )

        // Description subtitle
        val description = stringResource(
            R.string.feature_transition_description,
            featureDisplayName
        )
        Text(
            text = description,
            style = DiditTypography.body,
            color = ThemeManager.secondary
        )
    }
}

/**
 * Video preview: AndroidView(VideoView), autoplay muted looping, 16:9, rounded corners.
 * Shows nothing if the feature has no video.
 */
@Composable
private fun TransitionVideoPreview(featureType: String) {
    val context = LocalContext.current

    // The four face-related types share one clip. Every type not listed, for example "phone" or
    // "email", maps to 0, which means no video.
    val videoResId = when (featureType) {
        "document" -> R.raw.doc_scan_animate
        "face", "liveness", "faceMatch", "ageEstimation" -> R.raw.face_scan
        "proofOfAddress" -> R.raw.poa_doc_scan
        else -> 0
    }

    // Android never assigns resource id 0, so 0 works as the no-video marker. Returning early
    // means neither the AndroidView nor the effect below enters composition for these features.
    if (videoResId == 0) {
        // No video available for this feature, skip
        return
    }

    val videoUri = remember(videoResId) {
        Uri.parse("android.resource://${context.packageName}/$videoResId")
    }

    // The factory runs once when the view enters composition, and there is no update block. If
    // featureType later changes to another clip while this stays composed, the view keeps the URI
    // it was created with.
    AndroidView(
        factory = { ctx ->
            VideoView(ctx).apply {
                setVideoURI(videoUri)
                // Volume, looping and start are applied in the prepared callback because the
                // MediaPlayer is only handed over once preparation finishes. Setting both channels
                // to 0 mutes the clip, and isLooping restarts it at the end.
                setOnPreparedListener { mp ->
                    mp.setVolume(0f, 0f)
                    mp.isLooping = true
                    mp.start()
                }
                // Returning true consumes every touch event, so the VideoView never reacts to
                // taps.
                setOnTouchListener { _, _ -> true } // Disable user interaction (no controls)
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(16f / 9f)
            .clip(RoundedCornerShape(DiditDimensions.radiusMedium))
    )

    DisposableEffect(Unit) {
        onDispose {
        }
    }
}

/**
 * Information row: [info icon] explanation text for the feature.
 */
@Composable
private fun ExplanationSection(featureType: String) {
    // Formats the explanation with the same display-name lookup as the title, so unknown types
    // show their capitalized raw name here too.
    val explanation = stringResource(
        R.string.feature_transition_explanation,
        getFeatureDisplayName(featureType)
    )

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        // The icon is decorative, so it has no content description. The 2dp top padding is applied
        // inside the 16dp size, which pushes the glyph down toward the first line of the
        // top-aligned caption.
        Icon(
            imageVector = Icons.Outlined.Info,
            contentDescription = null,
            modifier = Modifier
                .size(16.dp)
                .padding(top = 2.dp),
            tint = ThemeManager.surface1
        )
        Spacer(modifier = Modifier.width(DiditDimensions.spacingXS))
        Text(
            text = explanation,
            style = DiditTypography.caption,
            color = ThemeManager.surface1
        )
    }
}

/**
 * Bottom section: ButtonSeparator + security note + "Continue" PrimaryButton + PoweredByView.
 */
@Composable
private fun BottomSection(onContinue: () -> Unit) {
    // This column sits after the weighted content column, outside the scroll, so the continue
    // button stays visible however long the content is.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(DiditDimensions.spacingLG),
        verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        ButtonSeparator()

        // Security note
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                painter = painterResource(R.drawable.security_safe),
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = ThemeManager.surface1
            )
            Spacer(modifier = Modifier.width(DiditDimensions.spacingXS))
            Text(
                text = stringResource(R.string.document_info_protection),
                style = DiditTypography.caption,
                color = ThemeManager.surface1
            )
        }

        // onContinue is passed straight through; this button is the screen's only way forward.
        PrimaryButton(
            text = stringResource(R.string.feature_transition_continue),
            onClick = onContinue,
            modifier = Modifier.fillMaxWidth()
        )

        PoweredByView()
    }
}

// region Helpers

@Composable
private fun getFeatureDisplayName(featureType: String): String {
    // "faceMatch" has its own display name even though it shares the face video. Any other
    // unlisted type falls back to its raw string with the first character uppercased, so "kyc"
    // becomes "Kyc".
    return when (featureType) {
        "document" -> stringResource(R.string.feature_id_verification)
        "face", "liveness", "ageEstimation" -> stringResource(R.string.feature_face_verification)
        "faceMatch" -> stringResource(R.string.feature_face_match)
        "phone" -> stringResource(R.string.feature_phone_verification)
        "email" -> stringResource(R.string.feature_email_verification)
        "nfc" -> stringResource(R.string.feature_nfc)
        "proofOfAddress" -> stringResource(R.string.feature_proof_of_address)
        "questionnaire" -> stringResource(R.string.feature_questionnaire)
        else -> featureType.replaceFirstChar { it.uppercase() }
    }
}

@Composable
private fun getOrdinalText(number: Int): String {
    // Only instances 2 to 5 get localized ordinal words. Every other value, including 1, falls
    // through to an English numeric suffix, so 1 gives "1st" and 6 gives "6th".
    return when (number) {
        2 -> stringResource(R.string.feature_transition_ordinal_2)
        3 -> stringResource(R.string.feature_transition_ordinal_3)
        4 -> stringResource(R.string.feature_transition_ordinal_4)
        5 -> stringResource(R.string.feature_transition_ordinal_5)
        else -> {
            // Other numbers use an English numeric suffix
            val suffix = when {
                // This is checked before the last digit so that the teens take "th": 11 gives
                // "11th" instead of "11st", and 112 gives "112th".
                number % 100 in 11..13 -> "th"
                // After the teens check, the last digit decides: 21 gives "21st", 22 gives "22nd",
                // 23 gives "23rd", and 24 falls to the else branch, giving "24th".
                number % 10 == 1 -> "st"
                number % 10 == 2 -> "nd"
                number % 10 == 3 -> "rd"
                else -> "th"
            }
            "$number$suffix"
        }
    }
}

// endregion
