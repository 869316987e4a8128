package me.didit.sdk.features.face.components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import me.didit.sdk.R

/** Viewfinder icon labelled "Capture" used by the face frame overlay. */
internal val captureIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_viewfinder),
        contentDescription = "Capture",
        modifier = Modifier.size(31.dp),
        tint = Color.Black
    )
}
