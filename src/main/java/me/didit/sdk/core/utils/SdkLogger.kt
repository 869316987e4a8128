/*
 * Writes logcat messages under one tag, but only while a shared flag is set, so callers can switch
 * SDK logging on or off at runtime.
 */
package me.didit.sdk.core.utils

import android.util.Log

/**
 * Logger (for verbose mode).
 */
object SdkLogger {
  const val SDK_TAG = "DiditSDK"

  /**
   * Starts false, so nothing is logged until setEnabled(true) is called.
   */
  private var enabled: Boolean = false

  /** When true, logs are emitted. */
  fun isEnabled(): Boolean = enabled

  fun setEnabled(value: Boolean) {
    enabled = value
  }

  /**
   * The message lambda runs only when enabled, so the string is never built while logging is off.
   */
  fun debug(message: () -> String) {
    if (enabled) Log.d(SDK_TAG, message())
  }

  fun info(message: () -> String) {
    if (enabled) Log.i(SDK_TAG, message())
  }

  fun warning(message: () -> String) {
    if (enabled) Log.w(SDK_TAG, message())
  }

  fun error(message: () -> String) {
    if (enabled) Log.e(SDK_TAG, message())
  }
}
