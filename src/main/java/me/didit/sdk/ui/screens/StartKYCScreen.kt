/*
 * Renders the opening screen of a verification flow: a title block, a scrollable step list for the
 * given features, and a bottom area with the continue button, consent text and footer.
 * StartKYCScreen places TitleSection at the top, the step list in the middle and BottomSection at
 * the bottom, with an optional close icon drawn over the top-right corner. TitleSection picks KYB
 * or KYC wording from the feature list, and a white-label app name from ThemeManager replaces the
 * title. Pressing Continue logs a button event through EventService, then calls the caller's
 * onContinue. The consent text marks its link spans with "url" annotations, and a tap on one of
 * them opens it in an external viewer.
 */
package me.didit.sdk.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.didit.sdk.R
import me.didit.sdk.core.network.EventService
import me.didit.sdk.features.sandbox.ui.SandboxScenarioSection
import me.didit.sdk.models.SessionEventComponent
import me.didit.sdk.models.SessionEventStep
import me.didit.sdk.ui.components.AppLogo
import me.didit.sdk.ui.components.EstimatedTimeBadge
import me.didit.sdk.ui.components.FeatureStepsList
import me.didit.sdk.ui.components.PoweredByView
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.components.ScreenContainer
import me.didit.sdk.ui.flow.FeatureType
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

@Composable
internal fun StartKYCScreen(
    features: List<FeatureType>,
    currentFeatureIndex: Int,
    onContinue: () -> Unit,
    onClose: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    ScreenContainer(modifier = modifier) {
        // The outer Box lets the close icon overlay the column without taking space from the
        // layout below it.
        Box(modifier = Modifier.fillMaxSize()) {
            Column(modifier = Modifier.fillMaxSize()) {
                TitleSection(features = features)

                // weight(1f) gives this box all the height that TitleSection and BottomSection
                // leave over. The bottom controls stay pinned and only the step list scrolls; a
                // short list is centred vertically.
                Box(
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    contentAlignment = Alignment.Center,
                ) {
                    Column(
                        modifier =
                            Modifier
                                .verticalScroll(rememberScrollState()),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Spacer(modifier = Modifier.height(DiditDimensions.spacingMD))

                        // currentFeatureIndex is passed through unchanged; this screen does no
                        // range checking on it.
                        FeatureStepsList(
                            features = features,
                            currentFeatureIndex = currentFeatureIndex,
                        )

                        Spacer(modifier = Modifier.height(DiditDimensions.spacingMD))
                    }
                }
                BottomSection(
                    onContinue = onContinue,
                )
            }

            // With the default null onClose there is no close control at all, so the caller
            // decides whether the flow can be dismissed here.
            if (onClose != null) {
                // clickable sits after size(32.dp) and before padding(6.dp). The touch target is
                // the full 32dp square, and the icon is drawn in the inner 20dp (32 − 2×6).
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = stringResource(R.string.common_close),
                    modifier =
                        Modifier
                            .align(Alignment.TopEnd)
                            .padding(top = DiditDimensions.spacingLG, end = DiditDimensions.spacingLG)
                            .size(32.dp)
                            .clickable {
                                onClose()
                            }
                            .padding(6.dp),
                    tint = ThemeManager.primary,
                )
            }
        }
    }
}

@Composable
private fun TitleSection(features: List<FeatureType>) {
    // This is true if at least one feature is KYB-related. An empty list gives false and falls
    // back to the KYC strings.
    val isKYB = features.any { it.isKybRelated }

    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = DiditDimensions.spacingLG).padding(top=DiditDimensions.spacingMD),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AppLogo(height = DiditDimensions.logoHeightLarge)

        Spacer(modifier = Modifier.height(DiditDimensions.spacingMD))

        // A white-label name takes priority over the KYB/KYC choice for the title only; the
        // subtitle below still follows isKYB.
        val appName = ThemeManager.appName
        val title =
            if (appName != null) {
                stringResource(R.string.start_title_whitelabel, appName)
            } else {
                stringResource(if (isKYB) R.string.start_title_kyb else R.string.start_title)
            }

        Text(
            text = title,
            style = DiditTypography.title,
            textAlign = TextAlign.Center,
            color = ThemeManager.primary,
        )

        Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))

        Text(
            text =
                stringResource(
                    if (isKYB) R.string.start_subtitle_kyb else R.string.start_subtitle,
                ),
            style = DiditTypography.body,
            textAlign = TextAlign.Center,
            color = ThemeManager.secondary,
        )

        Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))

        EstimatedTimeBadge(features = features)
    }
}

@Composable
private fun BottomSection(onContinue: () -> Unit) {
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(horizontal = DiditDimensions.spacingLG)
                .padding(bottom = DiditDimensions.spacingLG),
        verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingMD),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        SandboxScenarioSection()

        // The event is logged before onContinue, so it is recorded even when onContinue navigates
        // away from this screen. buttonText is the fixed literal "Continue", not the localized
        // label shown on the button.
        PrimaryButton(
            text = stringResource(R.string.start_continue),
            onClick = {
                EventService.buttonClicked(
                    component = SessionEventComponent.PRIMARY_BUTTON,
                    step = SessionEventStep.START_KYC,
                    buttonText = "Continue",
                )
                onContinue()
            },
        )

        StartLegalConsentText()

        PoweredByView()
    }
}

@Composable
private fun StartLegalConsentText() {
    // The context is read here during composition because the onClick lambda below is not
    // composable and cannot read LocalContext itself.
    val context = LocalContext.current
    // Only the privacy link can come from the theme, with this fallback when it is null. The terms
    // link below is always the fixed URL.
    val privacyPolicyUrl =
        ThemeManager.privacyPolicyUrl
            ?: "https://vendor.example/terms/verification-privacy-notice"

    // The sentence is built from five segments in order: prefix, terms link, middle text, privacy
    // link and suffix. Plain segments use surface1, and link segments use button1 and are wrapped
    // in "url" annotations.
    val annotatedText =
        buildAnnotatedString {
            withStyle(
                style =
                    SpanStyle(
                        color = ThemeManager.surface1,
                    ),
            ) {
                append(stringResource(R.string.start_legal_prefix))
                append(" ")
            }

            // Each pushStringAnnotation is paired with the pop() after its link text, so the
            // annotation covers only that span. Without the pop, every following character would
            // also map to this URL.
            pushStringAnnotation(tag = "url", annotation = "https://vendor.example/terms/identity-verification")
            withStyle(
                style =
                    SpanStyle(
                        color = ThemeManager.button1,
                    ),
            ) {
                append(stringResource(R.string.start_legal_terms_link))
            }
            pop()

            withStyle(
                style =
                    SpanStyle(
                        color = ThemeManager.surface1,
                    ),
            ) {
                // The middle text receives the app name, or "Vendor" when the theme sets none.
                append(stringResource(R.string.start_legal_middle, ThemeManager.appName ?: "Vendor"))
                append(" ")
            }

            pushStringAnnotation(tag = "url", annotation = privacyPolicyUrl)
            withStyle(
                style =
                    SpanStyle(
                        color = ThemeManager.button1,
                    ),
            ) {
                append(stringResource(R.string.start_legal_privacy_link))
            }
            pop()

            withStyle(
                style =
                    SpanStyle(
                        color = ThemeManager.surface1,
                    ),
            ) {
                append(" ")
                append(stringResource(R.string.start_legal_suffix))
            }
        }

    // A tap queries annotations with start and end both at the tapped offset, so it only finds an
    // annotation whose range covers that character. Taps on plain text find nothing and do
    // nothing. The first match is opened with ACTION_VIEW.
    ClickableText(
        text = annotatedText,
        modifier = Modifier.fillMaxWidth(),
        style =
            DiditTypography.smallCaption.copy(
                textAlign = TextAlign.Center,
                fontSize = 10.sp,
                lineHeight = 14.sp,
            ),
        onClick = { offset ->
            // Open the link annotated at the tapped position, if any
            annotatedText.getStringAnnotations(tag = "url", start = offset, end = offset)
                .firstOrNull()?.let { annotation ->
                    context.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse(annotation.item)),
                    )
                }
        },
    )
}
