/*
 * Draws a one-line banner only for sandbox sessions. It reads the session step data from DiditSdk
 * and emits nothing when that data is missing or not marked sandbox. Otherwise an outer padded row
 * holds a rounded, centered surface row containing a tinted tag pill, a small gap and a body line
 * cut to one line with an ellipsis.
 */
package me.didit.sdk.features.sandbox.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import me.didit.sdk.DiditSdk
import me.didit.sdk.R
import me.didit.sdk.models.session.SessionStepData
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * One-line sandbox banner. Only visible when
 * [DiditSdk.sessionStepData].isSandbox == true.
 *
 * Renders a tag pill + short explainer line.
 */
@Composable
internal fun SandboxBanner(modifier: Modifier = Modifier) {
  // With no session step data, the function returns before emitting anything, so the banner takes
  // up no space.
  val data: SessionStepData = DiditSdk.sessionStepData ?: return
  if (!data.isSandbox) return

  // The outer row only applies the caller's modifier plus small horizontal and top insets around
  // the surface row.
  Row(
      modifier =
          modifier
              .fillMaxWidth()
              .padding(horizontal = DiditDimensions.spacingSM)
              .padding(top = DiditDimensions.spacingSM),
  ) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = ThemeManager.surface2,
                shape = RoundedCornerShape(10.dp),
            )
            .padding(horizontal = DiditDimensions.spacingMD, vertical = DiditDimensions.spacingMD),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
      // The tag pill draws its text and its background from the same pillText color, with the
      // background at 15% alpha and full-radius corners for a capsule shape.
      Text(
          text = stringResource(R.string.sandbox_banner_tag),
          style =
              DiditTypography.smallCaption.copy(
                  fontSize = 10.sp,
                  fontWeight = FontWeight.SemiBold,
              ),
          color = ThemeManager.pillText,
          modifier =
              Modifier
                  .background(
                      color = ThemeManager.pillText.copy(alpha = 0.15f),
                      shape = RoundedCornerShape(DiditDimensions.radiusFull),
                  )
                  .padding(horizontal = DiditDimensions.spacingSM, vertical = 3.dp),
      )
      Spacer(modifier = Modifier.width(DiditDimensions.spacingXS))
      // weight(1f, fill = false) caps the body at the width left after the pill and spacer without
      // stretching it, so short text stays centered and long text ellipsizes.
      Text(
          text = stringResource(R.string.sandbox_banner_body),
          style =
              DiditTypography.smallCaption.copy(
                  fontSize = 12.sp,
                  fontWeight = FontWeight.Medium,
              ),
          color = ThemeManager.pillText,
          maxLines = 1,
          overflow = TextOverflow.Ellipsis,
          modifier = Modifier.weight(1f, fill = false),
      )
    }
  }
}
