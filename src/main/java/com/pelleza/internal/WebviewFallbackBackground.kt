package com.pelleza.internal

import kotlinx.serialization.Serializable

/** The background shown behind the webview fallback. */
@Serializable
internal enum class WebviewFallbackBackground {
    DEFAULT,
}
