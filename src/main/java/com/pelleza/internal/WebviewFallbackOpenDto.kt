package com.pelleza.internal

/** The webview-fallback-open event; it carries no fields. */
internal class WebviewFallbackOpenDto
