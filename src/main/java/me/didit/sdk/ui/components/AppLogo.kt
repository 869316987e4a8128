package me.didit.sdk.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import me.didit.sdk.R
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.ThemeManager
import coil.compose.SubcomposeAsyncImage

/** Color stops of the ring's sweep gradient. */
private val diditRingGradient = arrayOf(
    0.0f to Color(0xFF3458D0),
    0.214f to Color(0xFF534FCD),
    0.250f to Color(0xFF5A6BD7),
    0.385f to Color(0xFF74D4FF),
    0.547f to Color(0xFFA9F1FF),
    0.715f to Color(0xFF007AE8),
    0.786f to Color(0xFF2F5AD1),
    0.964f to Color(0xFF2F5AD1),
    1.000f to Color(0xFF3458D0),
)

/**
 * App logo composable.
 *
 * Tries to load the remote logo from ThemeManager.logoUrl first (via LogoImageLoader).
 * Falls back to the app's own bundled drawable:
 * - coloredFallback=false: logo tinted with the theme surface1 color
 * - coloredFallback=true: full-color "didit O" ring + "didit" wordmark
 */
@Composable
fun AppLogo(
    modifier: Modifier = Modifier,
    height: Dp = DiditDimensions.logoHeightLarge,
    coloredFallback: Boolean = false,
) {
    // Both values are read before branching, so the tinted fallback uses surface1 whether or not a
    // remote URL exists.
    val logoUrl = ThemeManager.logoUrl
    val logoColor = ThemeManager.surface1
    if (logoUrl != null) {
        val context = LocalContext.current
        val logoImageLoader = LogoImageLoader.get(context)
        // The empty loading slot draws nothing while fetching, so a fallback appears only after a
        // failed load, never as a flash before the remote logo.
        SubcomposeAsyncImage(
            model = logoUrl,
            contentDescription = "Logo",
            imageLoader = logoImageLoader,
            modifier = modifier.height(height),
            loading = {},
            error = {
                // Remote logo could not be loaded: show the bundled fallback instead.
                LogoFallback(height, coloredFallback, logoColor)
            },
            contentScale = ContentScale.FillHeight,
        )
    } else {
        // The error slot above omits modifier because the async image already applies it together
        // with the height.
        LogoFallback(height, coloredFallback, logoColor, modifier)
    }
}

/** Small logo for toolbar. */
@Composable
fun AppLogoSmall(modifier: Modifier = Modifier) {
    // coloredFallback stays false here, so the small logo always falls back to the tinted version.
    AppLogo(modifier, DiditDimensions.logoHeightSmall)
}

/**
 * Full-color "didit O" ring with the "didit" wordmark tinted in the theme primary color.
 * - Gradient ring: sweep gradient in SrcIn mode clips to the O shape.
 */
@Composable
private fun DiditColoredLogo(
    modifier: Modifier = Modifier,
    height: Dp = DiditDimensions.logoHeightLarge,
) {
    // Width follows height at 213:72, so a 72 dp height gives a 213 dp box. The O layer is
    // composited offscreen so its SrcIn gradient keeps only the O drawable's pixels and does not
    // blend with whatever lies behind the logo. The sweep centre sits at width × 9.97 / 71 and
    // half the height, about x = 29.9 for a 213-wide box.
    Box(
        modifier = modifier
            .height(height)
            .aspectRatio(213f / 72f),
    ) {
        // 1. O silhouette, used as alpha mask in the SrcIn pass
        Image(
            painter = painterResource(R.drawable.didit_o),
            contentDescription = null,
            contentScale = ContentScale.FillHeight,
            modifier = Modifier.matchParentSize()
                .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
                .drawWithContent {
                    // Draw the O drawable (used as mask)
                    drawContent()
                    // Paint gradient ring using SrcIn so it's clipped to the O shape
                    drawRect(
                        brush = Brush.sweepGradient(
                            colorStops = *diditRingGradient,
                            center = Offset(size.width * 9.97f / 71f, size.height / 2f),
                        ),
                        blendMode = BlendMode.SrcIn,
                    )
                },
        )
        // 2. Wordmark tinted with the theme primary color
        Image(
            painter = painterResource(R.drawable.didit_wordmark),
            contentDescription = "Didit",
            contentScale = ContentScale.FillHeight,
            colorFilter = ColorFilter.tint(ThemeManager.primary),
            modifier = Modifier.matchParentSize(),
        )
    }
}

/**
 * Renders a didit_logo fallback image tinted with the given color.
 */
@Composable
private fun DiditLogoFallback(
    height: Dp,
    tintColor: Color,
    modifier: Modifier = Modifier,
) {
    Image(
        painter = painterResource(R.drawable.didit_logo),
        contentDescription = "Didit",
        modifier = modifier.height(height),
        contentScale = ContentScale.FillBounds,
        colorFilter = ColorFilter.tint(tintColor),
    )
}

/**
 * Picks the full-colour ring or the single-colour logo. tintColor is ignored when colored is true,
 * since that path tints the wordmark with ThemeManager.primary instead.
 */
@Composable
private fun LogoFallback(
    height: Dp,
    colored: Boolean,
    tintColor: Color,
    modifier: Modifier = Modifier,
) {
    if (colored) {
        DiditColoredLogo(modifier = modifier, height = height)
    } else {
        DiditLogoFallback(height = height, tintColor = tintColor, modifier = modifier)
    }
}
