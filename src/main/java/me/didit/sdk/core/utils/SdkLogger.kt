package me.didit.sdk.core.utils

import android.util.Log

/**
 * Logger (for verbose mode).
 */
object SdkLogger {
  /**
   * Every level logs under this one tag.
   */
  const val TAG = "DiditSDK"

  /** When true, logs are emitted. */
  var isEnabled: Boolean = false

  /**
   * The message lambda runs only when isEnabled is true.
   */
  fun debug(message: () -> String) {
    if (isEnabled) Log.d(TAG, message())
  }

  fun info(message: () -> String) {
    if (isEnabled) Log.i(TAG, message())
  }

  fun warning(message: () -> String) {
    if (isEnabled) Log.w(TAG, message())
  }

  fun error(message: () -> String) {
    if (isEnabled) Log.e(TAG, message())
  }
}
