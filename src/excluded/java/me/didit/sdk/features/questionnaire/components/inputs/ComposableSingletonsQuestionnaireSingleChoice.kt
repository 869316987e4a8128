/*
 * Holds two composable lambdas set once in init: the provide-details placeholder text, styled like
 * the other placeholders, and an empty lambda that draws nothing.
 */
package me.didit.sdk.features.questionnaire.components.inputs

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import me.didit.sdk.R
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

public final object ComposableSingletonsQuestionnaireSingleChoice {
  internal lateinit var lambda1: @Composable () -> Unit

  /**
   * Its body is empty, so invoking it emits no UI.
   */
  internal lateinit var lambda2: @Composable () -> Unit

  init {
    // Placeholder of the details text field
    lambda1 = {
      val text = stringResource(R.string.questionnaire_placeholder_provide_details)
      val style = DiditTypography.body
      Text(
        text = text,
        color = ThemeManager.placeholder,
        style = style,
      )
    }
    // Empty content
    lambda2 = {
    }
  }
}
