/*
 * Holds two prebuilt composable icon lambdas, each drawing a white 23 dp icon, for slots that take
 * a fixed icon instead of building one inline.
 */
package me.didit.sdk.features.face.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import me.didit.sdk.R

/**
 * Camera-switch drawable with no content description, so accessibility services skip it.
 */
internal val lambda1: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_camera_switch),
        contentDescription = null,
        modifier = Modifier.size(23.dp),
        tint = Color.White
    )
}

/**
 * Material back arrow, announced to accessibility services as Back.
 */
internal val lambda2: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.ArrowBack,
        contentDescription = "Back",
        modifier = Modifier.size(23.dp),
        tint = Color.White
    )
}
