package me.didit.sdk.features.face.webview

import android.util.Log
import android.webkit.JavascriptInterface

import me.didit.sdk.core.utils.SdkLogger

import org.json.JSONObject

/**
 * JS Bridge — exposes window.sdkBridge.postMessage() to the WebView.
 * The injected JS script calls window.sdkBridge.postMessage(JSON.stringify({event:'cameraReady'}))
 * and we route it to the Kotlin callback.
 */
internal class SdkBridgeInterface(private val onMessage: (String) -> Unit) {
    /**
     * Malformed JSON is caught here so the exception never reaches the page's JavaScript.
     */
    @JavascriptInterface
    fun postMessage(message: String) {
        try {
            val json = JSONObject(message)
            val event = json.optString("event", "")
            // A message with no event or an empty event is dropped silently.
            if (event.isNotEmpty()) {
                onMessage(event)
            }
        } catch (e: Exception) {
            if (SdkLogger.isEnabled()) Log.w("DiditSDK", "[SdkBridge] Failed to parse message: $message")
        }
    }
}
