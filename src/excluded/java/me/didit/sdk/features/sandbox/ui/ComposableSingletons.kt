/*
 * Keeps two composable label lambdas as properties of objects, so each lambda instance is created
 * once and shared by every caller instead of being rebuilt on each recomposition. Both emit a
 * single small-caption Text inside a RowScope as a text button's content: the retry label is
 * semibold in the error color, and the start-without label uses the theme's secondary color.
 */
package me.didit.sdk.features.sandbox.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import me.didit.sdk.R
import me.didit.sdk.ui.theme.DiditColors
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

@Suppress("ktlint:standard:property-naming", "ktlint:standard:class-naming")
internal object ComposableSingletons {
  @Suppress("ktlint:standard:property-naming", "ktlint:standard:class-naming")
  internal object SandboxScenarioPickerKt {
    /** Label of the retry text button. */
    internal val retryLabel: @Composable RowScope.() -> Unit = {
      Text(
          text = stringResource(R.string.sandbox_picker_retry),
          color = DiditColors.error,
          style = DiditTypography.smallCaption.copy(fontWeight = FontWeight.SemiBold),
      )
    }

    /** Label of the "start without" text button. */
    internal val startWithoutLabel: @Composable RowScope.() -> Unit = {
      Text(
          text = stringResource(R.string.sandbox_picker_start_without),
          color = ThemeManager.secondary,
          style = DiditTypography.smallCaption,
      )
    }
  }
}
