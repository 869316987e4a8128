/*
 * Holds one composable lambda, built once when the object initializes, that shows the
 * additional-text placeholder in body typography with the theme's placeholder color.
 */
package me.didit.sdk.features.questionnaire.components.inputs

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import me.didit.sdk.R
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

// Placeholder of the additional text field
public final object ComposableSingletonsQuestionnaireDropdown {
  /**
   * Lateinit, but the init block assigns it before any outside access to the object.
   */
  internal lateinit var lambda1: @Composable () -> Unit

  init {
    lambda1 = {
      val text = stringResource(R.string.questionnaire_additional_text_placeholder)
      val style = DiditTypography.body
      Text(
        text = text,
        color = ThemeManager.placeholder,
        style = style,
      )
    }
  }
}
