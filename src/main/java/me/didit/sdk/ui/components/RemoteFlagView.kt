package me.didit.sdk.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import coil.compose.SubcomposeAsyncImage

import me.didit.sdk.core.utils.CountryUtils
import me.didit.sdk.ui.theme.DiditColors

/**
 * Grey circle of the flag's size, shown while the flag loads or when it fails.
 */
@Composable
private fun FlagPlaceholder(size: Dp, modifier: Modifier = Modifier) {
    // Uses the same clip shape as the image in RemoteFlagView, so the gray200 fill has the flag's
    // outline.
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .background(DiditColors.gray200),
    )
}

/**
 * Round country flag loaded from the flag image URL of [countryCode].
 */
@Composable
fun RemoteFlagView(countryCode: String, size: Dp = 24.dp, modifier: Modifier = Modifier) {
    // The placeholder is shown both while loading and on error
    SubcomposeAsyncImage(
        model = CountryUtils.getFlagUrl(countryCode),
        contentDescription = "Flag of $countryCode",
        modifier = modifier
            .size(size)
            .clip(CircleShape),
        loading = { FlagPlaceholder(size) },
        error = { FlagPlaceholder(size) },
        contentScale = ContentScale.Crop,
    )
}
