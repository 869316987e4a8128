package com.pelleza.internal

import android.util.Log

/** The level of a log line, with its android.util.Log priority. */
internal enum class LogLevel(val priority: Int) {
    WARN(Log.WARN),
}
