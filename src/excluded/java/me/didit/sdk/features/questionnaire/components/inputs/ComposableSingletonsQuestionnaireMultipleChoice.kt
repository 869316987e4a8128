/*
 * Provides one composable lambda, created once at object initialization, that renders the
 * provide-details placeholder in body typography with the theme's placeholder color.
 */
package me.didit.sdk.features.questionnaire.components.inputs

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import me.didit.sdk.R
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

// Placeholder of the details text field
public final object ComposableSingletonsQuestionnaireMultipleChoice {
  /**
   * Assigned in init, so it is set before any read from outside.
   */
  internal lateinit var lambda1: @Composable () -> Unit

  init {
    lambda1 = {
      val text = stringResource(R.string.questionnaire_placeholder_provide_details)
      val style = DiditTypography.body
      Text(
        text = text,
        color = ThemeManager.placeholder,
        style = style,
      )
    }
  }
}
