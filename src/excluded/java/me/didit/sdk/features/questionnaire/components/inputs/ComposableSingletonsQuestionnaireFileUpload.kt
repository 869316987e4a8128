/*
 * Keeps five prebuilt composable pieces for the file-upload input: two button labels, a password
 * dialog title, a password field placeholder and a close icon. Each is assigned once in init, so
 * every read returns the same lambda instance.
 */
package me.didit.sdk.features.questionnaire.components.inputs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import me.didit.sdk.R
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

public final object ComposableSingletonsQuestionnaireFileUpload {
  /**
   * The RowScope receiver matches the content slot that Material3 buttons take.
   */
  internal lateinit var lambda1: @Composable RowScope.() -> Unit

  internal lateinit var lambda2: @Composable RowScope.() -> Unit

  /**
   * Plain lambdas with no receiver fit any composable slot, such as a dialog title or a text field
   * placeholder.
   */
  internal lateinit var lambda3: @Composable () -> Unit

  internal lateinit var lambda4: @Composable () -> Unit

  /**
   * Draws the icon at 23 dp, tinted with ThemeManager.pillText; its content description is a
   * literal rather than a string resource.
   */
  internal lateinit var lambda5: @Composable () -> Unit

  init {
    // Confirm button label
    lambda1 = {
      Text(
        text = stringResource(R.string.common_ok),
      )
    }
    // Cancel button label
    lambda2 = {
      Text(
        text = stringResource(R.string.common_cancel),
      )
    }
    // Password dialog title
    lambda3 = {
      Text(
        text = stringResource(R.string.questionnaire_file_password_title),
      )
    }
    // Password field placeholder
    lambda4 = {
      val text = stringResource(R.string.questionnaire_file_password_placeholder)
      val style = DiditTypography.body
      Text(
        text = text,
        color = ThemeManager.placeholder,
        style = style,
      )
    }
    // Icon that removes a selected file
    lambda5 = {
      val icon = Icons.Filled.Close
      val pillText = ThemeManager.pillText
      Icon(imageVector = icon, contentDescription = "Remove", modifier = Modifier.size(23.dp), tint = pillText)
    }
  }
}
