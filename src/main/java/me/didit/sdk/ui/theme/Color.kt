/*
 * Parses hex color text, with or without a leading #, into Compose colors, yielding null or a
 * fallback when parsing fails.
 */
package me.didit.sdk.ui.theme

import androidx.compose.ui.graphics.Color

internal fun String.toColor(fallback: Color = Color.Red): Color =
    toColorOrNull() ?: fallback

internal fun String.toColorOrNull(): Color? {
    val hex = removePrefix("#")
    return try {
        when (hex.length) {
            // Shorthand F0A expands to FF00AA.
            3 -> {
                // Expand shorthand hex (RGB -> RRGGBB)
                val r = hex[0].toString().repeat(2)
                val g = hex[1].toString().repeat(2)
                val b = hex[2].toString().repeat(2)
                Color(android.graphics.Color.parseColor("#$r$g$b"))
            }
            6, 8 -> Color(android.graphics.Color.parseColor("#$hex"))
            else -> null
        }
    } catch (e: Exception) {
        // Invalid digits make parseColor throw; that becomes null.
        null
    }
}
