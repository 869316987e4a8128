/*
 * Hosts an active liveness web page in a Compose-wrapped WebView and turns its signals into the
 * three callbacks. The page starts invisible, and a single signalReady step sets isReady, which
 * fades the view in and calls onReady. Three things can trigger that step: the page's bridge
 * event, a five-second timer or a main-frame load error. Results arrive either as a navigation to
 * a path containing /sdk-result, which handleSdkResult parses, or as a main-frame error, and
 * hasHandledResult lets only the first of these reach onComplete or onError. Work from WebView and
 * bridge threads is posted to the main looper before it touches state or callbacks.
 */
package me.didit.sdk.features.face.webview

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView

import kotlinx.coroutines.delay

import me.didit.sdk.core.utils.SdkLogger

import java.net.URLDecoder

private const val TAG = "DiditSDK"

@SuppressLint("SetJavaScriptEnabled")
@Composable
internal fun ActiveLivenessWebView(
    url: String,
    onReady: () -> Unit,
    onComplete: () -> Unit,
    onError: (code: String, message: String?) -> Unit
) {
    val context = LocalContext.current
    // JavascriptInterface methods run on a WebView background thread, so every bridge-driven state
    // change and callback goes through this main-thread handler.
    val mainHandler = remember { Handler(Looper.getMainLooper()) }

    var isReady by remember { mutableStateOf(false) }
    // Kept apart from isReady so that repeated ready signals from the bridge, the timer and the
    // error path call onReady at most once.
    var hasSignaledReady by remember { mutableStateOf(false) }
    // Whichever comes first, the sdk-result redirect or a main-frame error, wins, and later ones
    // are ignored.
    var hasHandledResult by remember { mutableStateOf(false) }

    // Remembered without keys, so this lambda keeps the onReady passed on first composition.
    val signalReady = remember {
        {
            if (!hasSignaledReady) {
                hasSignaledReady = true
                isReady = true
                onReady()
            }
        }
    }

    // 5s timeout: auto-signal ready if JS bridge never fires
    LaunchedEffect(Unit) {
        delay(5_000L)
        // Checked after the delay, so if the bridge already signaled, nothing is posted.
        if (!hasSignaledReady) {
            if (SdkLogger.isEnabled()) Log.i(TAG, "[ActiveLivenessWebView] 5s timeout - auto-signaling ready")
            mainHandler.post { signalReady() }
        }
    }

    // Animate WebView alpha (fade-in)
    val webviewAlpha by animateFloatAsState(
        targetValue = if (isReady) 1f else 0f,
        animationSpec = tween(durationMillis = 250),
        label = "webview_alpha"
    )

    // Created once and reused across recompositions, so a different url passed later does not
    // reload the page.
    val webView = remember {
        WebView(context).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            // Allow media playback without a user gesture
            settings.mediaPlaybackRequiresUserGesture = false
            settings.allowFileAccess = true
            settings.javaScriptCanOpenWindowsAutomatically = true
            settings.loadWithOverviewMode = true
            settings.useWideViewPort = true

            // Black background
            setBackgroundColor(android.graphics.Color.BLACK)

            // No scrollbars
            isVerticalScrollBarEnabled = false
            isHorizontalScrollBarEnabled = false

            // JS bridge exposed as window.sdkBridge
            addJavascriptInterface(
                SdkBridgeInterface { event ->
                    when (event) {
                        "cameraReady", "ready" -> {
                            // Only these two event names count, and any other event falls through
                            // the when and is dropped.
                            if (SdkLogger.isEnabled()) Log.i(TAG, "[ActiveLivenessWebView] JS bridge signaled: $event")
                            mainHandler.post { signalReady() }
                        }
                    }
                },
                "sdkBridge"
            )

            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String?) {
                    super.onPageFinished(view, url)
                    // Runs after every finished page load, including later navigations, so the
                    // camera probe is injected again for each page.
                    injectCameraDetectionScript(view)
                }

                override fun onReceivedError(
                    view: WebView,
                    request: WebResourceRequest,
                    error: WebResourceError
                ) {
                    // Errors for subresources such as images or scripts are ignored, and only a
                    // failed page load ends the flow.
                    if (request.isForMainFrame) {
                        val errorDescription = error.description?.toString()
                        if (SdkLogger.isEnabled()) Log.e(TAG, "[ActiveLivenessWebView] Navigation error: ${errorDescription ?: "unknown"}")
                        // Signal ready even on a failed main-frame load
                        mainHandler.post { signalReady() }
                        // The ready post is queued first, so the view is already fading in when
                        // the error reaches the caller.
                        if (!hasHandledResult) {
                            hasHandledResult = true
                            mainHandler.post { onError("network_error", errorDescription) }
                        }
                    }
                }

                // Intercept the sdk-result redirect
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest
                ): Boolean {
                    val uri = request.url
                    val path = uri.path
                    // Matches anywhere in the path, so /a/sdk-result/b also counts. Returning true
                    // stops the WebView from loading the target, even when a result was already
                    // handled.
                    if (path?.contains("/sdk-result") == true) {
                        if (!hasHandledResult) {
                            hasHandledResult = true
                            handleSdkResult(uri, onComplete, onError)
                        }
                        return true
                    }
                    return false
                }
            }

            // Parsed once from the initial url, so permission requests are compared with it rather
            // than with whatever page is shown after redirects.
            val pageOrigin = Uri.parse(url)
            webChromeClient = object : WebChromeClient() {
                override fun onPermissionRequest(request: PermissionRequest) {
                    if (isSameOrigin(request.origin, pageOrigin)) {
                        if (SdkLogger.isEnabled()) Log.i(TAG, "[ActiveLivenessWebView] Auto-granting permission: ${request.resources.joinToString()}")
                        request.grant(request.resources)
                    } else {
                        if (SdkLogger.isEnabled()) Log.w(TAG, "[ActiveLivenessWebView] Denying permission for origin: ${request.origin}")
                        request.deny()
                    }
                }
            }

            if (SdkLogger.isEnabled()) Log.i(TAG, "[ActiveLivenessWebView] Loading URL: $url")
            loadUrl(url)
        }
    }

    AndroidView(
        factory  = { webView },
        modifier = Modifier.fillMaxSize().alpha(webviewAlpha)
    )

    // Keyed on Unit, so the WebView is stopped and destroyed only when this composable leaves
    // composition.
    DisposableEffect(Unit) {
        onDispose {
            if (SdkLogger.isEnabled()) Log.i(TAG, "[ActiveLivenessWebView] Disposing WebView")
            webView.stopLoading()
            webView.destroy()
        }
    }
}

// ── Helpers ───────────────────────────────────────────────────────────────

private fun isSameOrigin(a: Uri?, b: Uri?): Boolean {
    // A null origin, or one with no host, never matches.
    if (a == null || b == null || a.host.isNullOrEmpty()) return false
    // An explicit port wins, otherwise the scheme default is used. Unknown schemes give -1 on both
    // sides, so they compare equal when scheme and host match.
    fun effectivePort(u: Uri): Int = if (u.port != -1) u.port else when (u.scheme?.lowercase()) {
        "https" -> 443
        "http" -> 80
        else -> -1
    }
    return a.scheme.equals(b.scheme, ignoreCase = true) &&
        a.host.equals(b.host, ignoreCase = true) &&
        effectivePort(a) == effectivePort(b)
}

private fun handleSdkResult(
    uri: Uri,
    onComplete: () -> Unit,
    onError: (code: String, message: String?) -> Unit
) {
    val status  = uri.getQueryParameter("status")
    val code    = uri.getQueryParameter("code")
    val rawMsg  = uri.getQueryParameter("message")
    // If URLDecoder throws on the value, for example on a stray percent sign, the undecoded value
    // is kept.
    val errorMsg = rawMsg?.let { runCatching { URLDecoder.decode(it, "UTF-8") }.getOrDefault(it) }
    if (SdkLogger.isEnabled()) Log.i(TAG, "[ActiveLivenessWebView] SDK result: status=$status, code=$code")
    // Any status other than exactly success, including a missing one, is an error. For example,
    // status=fail with no code gives onError("unknown", message).
    if (status == "success") onComplete() else onError(code ?: "unknown", errorMsg)
}

private fun injectCameraDetectionScript(view: WebView) {
    // Looks for the first video element with readyState of at least 2, meaning current frame data
    // is available. It checks at once, on each DOM change under body, and every 200 ms, then stops
    // all checks after 5 seconds whether or not the camera started.
    val js = """
        (function() {
            var checkCamera = function() {
                var video = document.querySelector('video');
                if (video && video.readyState >= 2) {
                    if (window.sdkBridge) {
                        window.sdkBridge.postMessage(JSON.stringify({event: 'cameraReady'}));
                    }
                    return true;
                }
                return false;
            };
            if (checkCamera()) return;
            var observer = new MutationObserver(function(mutations) {
                if (checkCamera()) { observer.disconnect(); }
            });
            if (document.body) {
                observer.observe(document.body, { childList: true, subtree: true });
            }
            var interval = setInterval(function() {
                if (checkCamera()) { clearInterval(interval); observer.disconnect(); }
            }, 200);
            setTimeout(function() { clearInterval(interval); observer.disconnect(); }, 5000);
        })();
    """.trimIndent()
    // No result callback is used, so readiness comes back only through
    // window.sdkBridge.postMessage.
    view.evaluateJavascript(js, null)
}
