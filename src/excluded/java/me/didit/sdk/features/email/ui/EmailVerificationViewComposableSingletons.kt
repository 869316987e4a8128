/*
 * Holds five fixed pieces of composable content for the email screen: the error dialog's
 * confirm-button text and title, the email field's placeholder text, and two icons. Each lambda is
 * created once, when the object is first used, and then shared by every reader. Because the fields
 * are `var`, reassigning one changes it for all later readers.
 */
package me.didit.sdk.features.email.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import me.didit.sdk.R
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

internal object EmailVerificationViewComposableSingletons {
    // Content of the confirm button in the error dialog
    var lambda1: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.verification_ok)
        )
    }

    // Title of the error dialog
    var lambda2: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.verification_error_title)
        )
    }

    /**
     * The placeholder text uses the body typography and the theme's placeholder color, so it
     * matches the field text style but in a dimmer color.
     */
    var lambda3: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.email_placeholder),
            style = DiditTypography.body,
            color = ThemeManager.placeholder
        )
    }

    /**
     * This is a clear icon tinted with the theme's secondary color, keeping its default icon size.
     */
    var lambda4: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Clear,
            contentDescription = "Clear",
            tint = ThemeManager.secondary
        )
    }

    /**
     * The edit icon is fixed at 20dp and tinted with pillText, so it fits inside a pill-styled
     * element.
     */
    var lambda5: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Edit,
            contentDescription = "Edit email",
            modifier = Modifier.size(20.dp),
            tint = ThemeManager.pillText
        )
    }
}
