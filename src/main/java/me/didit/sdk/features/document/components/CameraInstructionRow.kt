/*
 * Lays out a fixed, centered block of three photo tips for the document camera, each a white icon
 * followed by white caption text. CameraInstructionsSection is the public entry point: it resolves
 * the three string resources and hands each one, with its drawable, to the private row builder,
 * which keeps no state of its own.
 */
package me.didit.sdk.features.document.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import me.didit.sdk.R
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography

/**
 * Renders one tip. The icon is decorative and has a null content description, so screen readers
 * announce only the text.
 */
@Composable
private fun CameraInstructionRow(
    iconResId: Int,
    text: String,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(iconResId),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = Color.White
        )
        // A fixed gap from the shared spacing scale separates the 20 dp icon from its text.
        Spacer(modifier = Modifier.width(DiditDimensions.spacingSM))
        Text(
            text = text,
            style = DiditTypography.caption,
            color = Color.White
        )
    }
}

@Composable
fun CameraInstructionsSection(
    modifier: Modifier = Modifier
) {
    // The row centers the column of instructions horizontally
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Center
    ) {
        // Stacks the rows with an even gap from the spacing scale and centers each row within the
        // column's width, so rows with texts of different lengths line up on their middles.
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingXS)
        ) {
            CameraInstructionRow(
                iconResId = R.drawable.ic_sun_max,
                text = stringResource(R.string.document_camera_recommendation_1)
            )
            CameraInstructionRow(
                iconResId = R.drawable.ic_eye,
                text = stringResource(R.string.document_camera_recommendation_2)
            )
            CameraInstructionRow(
                iconResId = R.drawable.ic_nosign,
                text = stringResource(R.string.document_camera_recommendation_3)
            )
        }
    }
}
